package unnamed

import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings
import com.torvodor.app.ui.common.BaseActivity

/**
 * Confirm action of a base screen's prompt; [action] picks what it does. 0: NFC is off, so the
 * phone's NFC settings open.
 */
class ActivityConfirmListener(private val activity: BaseActivity, private val action: Int) : (DialogInterface, Int) -> Unit {
    override fun invoke(dialog: DialogInterface, which: Int) {
        when (action) {
            0 -> {
                dialog.dismiss()
                activity.startActivity(Intent(Settings.ACTION_NFC_SETTINGS))
            }
        }
    }
}
