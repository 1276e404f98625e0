package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The upload high-water marks: for each kind of data, the newest record already uploaded. The
 * upload jobs send what lies above the mark; resetting the marks makes them send everything again.
 */
public final class UploadManager {
    static final String PREFIX = "upload_high_water_mark_";

    public final Context context;

    public UploadManager(Context context) {
        this.context = context;
    }

    /** The mark for kind; 0 when nothing was uploaded. */
    public long getHighWaterMark(String kind) {
        SharedPreferences preferences = PreferenceEditors.getPreferences(context, false);
        return preferences != null ? preferences.getLong(PREFIX + kind, 0L) : 0L;
    }

    public void setHighWaterMark(String kind, long mark) {
        SharedPreferences.Editor editor = PreferenceEditors.getEditor(context, false);
        if (editor != null) {
            editor.putLong(PREFIX + kind, mark);
            editor.apply();
        }
    }

    public void resetHighWaterMarks() {
        SharedPreferences preferences = PreferenceEditors.getPreferences(context, false);
        if (preferences == null) {
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        for (String key : preferences.getAll().keySet()) {
            if (key.startsWith(PREFIX)) {
                editor.remove(key);
            }
        }
        editor.apply();
        Logger2.info("Upload high-water marks reset");
    }
}
