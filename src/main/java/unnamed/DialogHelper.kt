package unnamed

import android.app.Dialog

/** Dismisses dialogs without failing when their window is gone (DialogUtils.dismissSafely). */
object DialogHelper {
    @JvmStatic
    fun dismissSafely(dialog: Dialog?, reason: String?) = DialogUtils.dismissSafely(dialog, reason)

    @JvmStatic
    fun dismiss(dialog: Dialog?, reason: String?) = DialogUtils.dismissSafely(dialog, reason)
}
