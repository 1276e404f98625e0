package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One agreement the user reads and accepts (terms of use, privacy notice, HIPAA, research): its
 * type, the string resources of its title, of the text shown when an update of it is required and
 * of its acceptance checkbox. The document itself comes from the document service; the version
 * last downloaded and the version the user accepted are kept in the app's preferences.
 */
public final class Agreement implements Parcelable {
    static final String KEY_VERSION = "agreement_version_";
    static final String KEY_ACCEPTED_VERSION = "agreement_accepted_version_";
    static final String KEY_ACCEPTED_LOCALE = "agreement_accepted_locale_";

    public final AgreementType type;
    public final int title;
    public final int bodyRes;
    public final int checkboxRes;

    public Agreement(AgreementType type, int title, int bodyRes, int checkboxRes) {
        this.type = type;
        this.title = title;
        this.bodyRes = bodyRes;
        this.checkboxRes = checkboxRes;
    }

    public AgreementType getType() {
        return type;
    }

    /** The label of the acceptance checkbox, in the app's language. */
    public CharSequence checkboxText() {
        return com.torvodor.app.core.App.appComponent.context.getText(checkboxRes);
    }

    /** The version of the document last downloaded; 0 while none was. */
    public int getVersion(Context context) {
        SharedPreferences preferences = PreferenceEditors.getPreferences(context, false);
        return preferences != null ? preferences.getInt(KEY_VERSION + type.getKey(), 0) : 0;
    }

    /** Records the version of the document just downloaded. */
    public void saveVersion(Context context, int version) {
        SharedPreferences.Editor editor = PreferenceEditors.getEditor(context, false);
        if (editor != null) {
            editor.putInt(KEY_VERSION + type.getKey(), version).apply();
        }
    }

    /** The version the user accepted; 0 while none was. */
    public int getAcceptedVersion(Context context) {
        SharedPreferences preferences = PreferenceEditors.getPreferences(context, false);
        return preferences != null ? preferences.getInt(KEY_ACCEPTED_VERSION + type.getKey(), 0) : 0;
    }

    /** Accepted: some version was accepted and it is not older than the one last downloaded. */
    public boolean isAccepted(Context context) {
        int accepted = getAcceptedVersion(context);
        return accepted > 0 && accepted >= getVersion(context);
    }

    /** Stores that the user accepted this version, in the language the app shows. */
    public void saveAccepted(int version, Context context, String locale) {
        SharedPreferences.Editor editor = PreferenceEditors.getEditor(context, false);
        if (editor != null) {
            editor.putInt(KEY_ACCEPTED_VERSION + type.getKey(), version)
                    .putString(KEY_ACCEPTED_LOCALE + type.getKey(), locale)
                    .apply();
        }
    }

    /** Forgets the acceptance, so the agreement counts as not accepted again. */
    public void revert(Context context) {
        SharedPreferences.Editor editor = PreferenceEditors.getEditor(context, false);
        if (editor != null) {
            editor.remove(KEY_ACCEPTED_VERSION + type.getKey())
                    .remove(KEY_ACCEPTED_LOCALE + type.getKey())
                    .apply();
        }
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Agreement && ((Agreement) other).type == type;
    }

    @Override
    public int hashCode() {
        return type == null ? 0 : type.hashCode();
    }

    @Override
    public String toString() {
        return "Agreement(" + type + ")";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(type == null ? null : type.name());
        out.writeInt(title);
        out.writeInt(bodyRes);
        out.writeInt(checkboxRes);
    }

    public static final Creator<Agreement> CREATOR = new Creator<Agreement>() {
        @Override
        public Agreement createFromParcel(Parcel in) {
            String type = in.readString();
            return new Agreement(type == null ? null : AgreementType.valueOf(type), in.readInt(), in.readInt(), in.readInt());
        }

        @Override
        public Agreement[] newArray(int size) {
            return new Agreement[size];
        }
    };
}
