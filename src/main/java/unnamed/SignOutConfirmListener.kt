package unnamed

import android.content.DialogInterface
import com.torvodor.app.jobs.SignOutUploadJob
import com.torvodor.app.ui.common.LogoutActivity

/**
 * Confirmation of the sign-out dialog of the sign-out screen: the sign-out is reported to the
 * account service in the background (SignOutUploadJob), the user token is forgotten and the screen
 * closes.
 */
class SignOutConfirmListener(private val activity: LogoutActivity) : (DialogInterface, Int) -> Unit {
    override fun invoke(dialog: DialogInterface, which: Int) {
        Logger2.info("User confirmed sign out")
        // The cleared token is kept as the previous one, which the report job sends.
        AppPreferences.setUserToken(activity, null)
        SignOutUploadJob.scheduleUpload(activity, false)
        dialog.dismiss()
        activity.finish()
    }
}
