package unnamed;

import android.net.Uri;

import com.freestylelibre.app.es.R;

/**
 * The app's own notification sounds, as android.resource URIs of its raw resources.
 */
public final class NotificationSounds {

    private NotificationSounds() {
    }

    private static Uri raw(String packageName, int rawRes) {
        return Uri.parse("android.resource://" + packageName + "/" + rawRes);
    }

    public static Uri highSoundUri(String packageName) {
        return raw(packageName, R.raw.high_alarm_custom_tone);
    }

    public static Uri lowSoundUri(String packageName) {
        return raw(packageName, R.raw.low_alarm_custom_tone);
    }

    /** The serious low alarm sounds like the low one. */
    public static Uri fixedLowSoundUri(String packageName) {
        return raw(packageName, R.raw.low_alarm_custom_tone);
    }

    public static Uri signalLossSoundUri(String packageName) {
        return raw(packageName, R.raw.signal_loss_alarm_custom_tone);
    }

    /** "Alarms unavailable" sounds like signal loss: the alarms can't reach the user. */
    public static Uri unavailableSoundUri(String packageName) {
        return raw(packageName, R.raw.signal_loss_alarm_custom_tone);
    }

    // For AppPreferences: the errors channel and the storage-permission flow.

    /** The sound of the errors and sensor status channels. */
    public static Uri errorSoundUri(String packageName) {
        return raw(packageName, R.raw.error);
    }

    /**
     * Once storage access is granted, copies the app's alarm and error tones into the shared
     * Notifications folder (if not there yet) and has them scanned, so the system's channel
     * settings can offer them as sounds. A tone that can't be copied is logged and skipped.
     */
    public static void onStorageAccessGranted(android.content.Context context) {
        java.io.File folder = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_NOTIFICATIONS);
        int[] tones = {R.raw.high_alarm_custom_tone, R.raw.low_alarm_custom_tone, R.raw.signal_loss_alarm_custom_tone, R.raw.error};
        java.util.List<String> copied = new java.util.ArrayList<>();
        for (int tone : tones) {
            java.io.File target = new java.io.File(folder, context.getResources().getResourceEntryName(tone) + ".wav");
            if (target.exists()) {
                continue;
            }
            try {
                folder.mkdirs();
                try (java.io.InputStream in = context.getResources().openRawResource(tone);
                     java.io.OutputStream out = new java.io.FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                }
                copied.add(target.getPath());
            } catch (java.io.IOException | SecurityException e) {
                Logger2.warn("Could not copy tone %s: %s", target.getName(), e.toString());
            }
        }
        if (!copied.isEmpty()) {
            android.media.MediaScannerConnection.scanFile(context, copied.toArray(new String[0]), null, null);
        }
    }
}
