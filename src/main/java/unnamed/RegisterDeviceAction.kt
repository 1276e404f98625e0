package unnamed

import android.content.DialogInterface
import com.torvodor.app.ui.account.AccountLoginActivity

/** The change-device dialog's confirm button: makes this phone the account's active device. */
class RegisterDeviceAction(private val activity: AccountLoginActivity) : (DialogInterface, Int) -> Unit {
    override fun invoke(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        activity.registerActiveDevice()
    }
}
