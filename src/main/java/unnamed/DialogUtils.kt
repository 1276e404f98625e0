package unnamed

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface

/**
 * Creates and shows the AlertDialog that a GenericDialog describes, and dismisses dialogs without
 * failing when their window is already gone.
 */
object DialogUtils {

    /** The plain button action: it only closes the dialog. */
    object DialogButton : (DialogInterface, Int) -> Unit {
        /** This action, under the name the base screen uses. */
        @JvmField
        val DEFAULT_BUTTON: DialogButton = this

        /** This action, under the name the Kotlin callers hand it on by (Java reads the object's own field). */
        val INSTANCE: DialogButton get() = this

        override fun invoke(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    /**
     * Builds the AlertDialog around the GenericDialog's view (the shared dialog layout, which
     * holds its own title, message, icon and buttons), hooks up its show and dismiss listeners,
     * shows it and keeps it in the GenericDialog. Without a custom view the plain title, message
     * and icon are used.
     */
    @JvmStatic
    fun createDialog(generic: GenericDialog): AlertDialog {
        val builder = AlertDialog.Builder(generic.activity)
        val view = generic.customView
        if (view != null) {
            // A view may still sit in the window of an earlier dialog built from the same
            // GenericDialog.
            (view.parent as? android.view.ViewGroup)?.removeView(view)
            builder.setView(view)
        } else {
            builder.setTitle(generic.title)
            builder.setMessage(generic.message)
            if (generic.iconId != 0) {
                builder.setIcon(generic.iconId)
            }
        }
        val dialog = builder.create()
        dialog.setCanceledOnTouchOutside(false)
        dialog.setOnShowListener { generic.onShowListener?.invoke(dialog) }
        dialog.setOnDismissListener { generic.onDismissListener?.invoke(dialog) }
        generic.alertDialog = dialog
        dialog.show()
        return dialog
    }

    /**
     * Dismisses the dialog if it is showing. A dialog whose window is gone (its activity was
     * destroyed) throws on dismiss; that is only logged with the reason.
     */
    /** dismissSafely under the names the account screens use. */
    @JvmStatic
    fun dismissQuietly(dialog: Dialog?) = dismissSafely(dialog)

    @JvmStatic
    fun dismissWithStyledButtons(dialog: Dialog?, reason: String?) = dismissSafely(dialog, reason)

    /** dismissSafely under the name the scan screen uses. */
    @JvmStatic
    fun dismiss(dialog: Dialog?, reason: String?) = dismissSafely(dialog, reason)

    @JvmStatic
    @JvmOverloads
    fun dismissSafely(dialog: Dialog?, reason: String? = null) {
        if (dialog == null) {
            return
        }
        try {
            if (dialog.isShowing) {
                dialog.dismiss()
            }
        } catch (e: Exception) {
            Logger2.warn("Could not dismiss dialog (%s): %s", reason, e.message)
        }
    }
}
