package unnamed

import android.view.View
import com.google.android.material.snackbar.Snackbar

/** Short messages at the bottom of the screen. */
object SnackbarHelper {
    /** Shows message for a short time in the screen that holds view. */
    @JvmStatic
    fun showSnackbar(view: View, message: String) = Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show()
}
