package unnamed

import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings
import com.torvodor.app.ui.common.BaseActivity

/**
 * Confirm action of the network-time prompt; [action] picks what it does. 0: the phone's date and
 * time settings open, where automatic (network) time is switched on.
 */
class NetworkTimeClickListener(private val action: Int, private val activity: BaseActivity) : (DialogInterface, Int) -> Unit {
    override fun invoke(dialog: DialogInterface, which: Int) {
        when (action) {
            0 -> {
                dialog.dismiss()
                activity.startActivity(Intent(Settings.ACTION_DATE_SETTINGS))
            }
        }
    }
}
