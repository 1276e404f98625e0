package unnamed

import android.content.DialogInterface
import com.torvodor.app.ui.common.BaseActivity

/**
 * Cancel action of a base screen's prompt; [action] picks what it does. 2: the network-time prompt
 * is closed; it comes back on the next resume while network time stays off.
 */
class BaseDialogListener(private val activity: BaseActivity, private val action: Int) : (DialogInterface, Int) -> Unit {
    override fun invoke(dialog: DialogInterface, which: Int) {
        when (action) {
            2 -> {
                Logger2.info("%s: network time prompt declined", activity.javaClass.simpleName)
                dialog.dismiss()
            }
        }
    }
}
