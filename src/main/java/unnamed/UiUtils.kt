package unnamed

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat

/** View helpers of the agreement screens. */
object UiUtils {
    @JvmStatic
    fun dismissSafely(dialog: Dialog?) {
        DialogUtils.dismissSafely(dialog, "UiUtils")
    }

    @JvmStatic
    fun getDrawable(context: Context, id: Int): Drawable? = ContextCompat.getDrawable(context, id)

    /** The note screen's: dismisses the dialog (DialogUtils.dismissSafely), the reason logged on failure. */
    @JvmStatic
    fun dismiss(dialog: Dialog?, reason: String?) {
        DialogUtils.dismissSafely(dialog, reason)
    }

    @JvmStatic
    fun getColor(context: Context, id: Int): Int = ContextCompat.getColor(context, id)
}
