package unnamed

import android.content.DialogInterface
import com.torvodor.app.ui.common.BaseActivity

/**
 * OK action of a base screen's alert; [action] picks what it does. 0: the NFC-unsupported alert,
 * whose screen can't work without NFC, closes the screen.
 */
class ActivityClickListener(private val activity: BaseActivity, private val action: Int) : (DialogInterface, Int) -> Unit {
    override fun invoke(dialog: DialogInterface, which: Int) {
        when (action) {
            0 -> {
                dialog.dismiss()
                activity.finish()
            }
        }
    }
}
