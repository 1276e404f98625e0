package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.torvodor.app.ui.HomeActivity;
import com.torvodor.app.ui.apptour.AppTourActivity;
import com.torvodor.app.ui.common.DataMigrationActivity;

/**
 * The start intent: the first screen for the app's state, worked out on each get().
 * <ol>
 * <li>A migration from the older app that began and did not finish (its file hashes are still
 * stored): the data migration screen, which resumes it (its final copy) and then asks this provider again.</li>
 * <li>No app configuration downloaded yet: the configuration download, which then asks again.</li>
 * <li>No user token (a fresh install, a signed-out user, or a token found corrupted at start): the
 * app tour, which leads to sign-in or account creation; when the start flagged an authentication
 * problem ("report_newyu_auth"), the tour asks the user to sign in again.</li>
 * <li>Otherwise (signed in, or using the app without an account): home. Agreements and consents
 * still pending are presented from there (BaseActivity's check while this provider gives home),
 * and the agreement exit state is consumed at the end of the agreement screens.</li>
 * </ol>
 */
public final class IntentProvider implements ResetCallbackHolder<Intent> {
    public static final String KEY_REPORT_AUTH = "report_newyu_auth";

    public final Context context;

    public IntentProvider(Context context) {
        this.context = context;
    }

    @Override
    public Intent get() {
        if (DataMigrationActivity.isMigrationPending(context)) {
            return new Intent(context, DataMigrationActivity.class).setAction("finalCopy");
        }
        // Without a downloaded app configuration, its download comes first; that screen
        // then asks this provider again
        if (com.torvodor.app.core.App.configuration != null && !com.torvodor.app.core.App.configuration.isConfigFilePresent()) {
            return new Intent(context, com.torvodor.app.ui.common.AppConfigurationDownloadActivity.class);
        }
        if (!TokenChecks.hasValue(TokenProvider.getCurrentUserToken(context))) {
            SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            return AppTourActivity.createIntent(context, preferences.getBoolean(KEY_REPORT_AUTH, false));
        }
        return HomeActivity.getStartIntent(context);
    }
}
