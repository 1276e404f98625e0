package unnamed

import com.torvodor.app.core.App
import com.torvodor.app.jobs.SignOutUploadJob
import com.torvodor.app.ui.apptour.AppTourActivity

/**
 * Sign-out of a user with an account who declined an updated agreement: the sign-out is reported
 * in the background, the session and the stored user token are cleared, and the app tour opens as
 * a new task.
 */
class SignOutDialogHandler(private val controller: AcceptanceController) {
    fun signOut() {
        val activity = controller.activity
        Logger2.info("Signing out after declining an updated agreement")
        // The cleared token is kept as the previous one, which the report job sends.
        AppPreferences.setUserToken(activity, null)
        if (activity != null) {
            SignOutUploadJob.scheduleUpload(activity, false)
        }
        App.activityTracker?.setSessionState(SessionState.UNKNOWN)
        PreferenceEditors.getEditor(activity, true)?.remove("KEY_USER_TOKEN")?.apply()
        CoroutineLauncher.startActivityForResult(AppTourActivity.createIntent(activity, false), activity, 2)
    }
}
