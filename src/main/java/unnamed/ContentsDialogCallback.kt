package unnamed

import android.app.AlertDialog
import android.text.Html
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.freestylelibre.app.es.R
import kotlinx.coroutines.CoroutineScope

/**
 * Show listener of a dialog built from DialogContents: it writes the final (formatted) message,
 * with the extra line under it, labels the buttons, closes the dialog on accept and reports a
 * cancel to [onDismiss].
 */
class ContentsDialogCallback(
    private val scope: CoroutineScope,
    private val activity: FragmentActivity?,
    private val onDismiss: DismissCallback,
    private val negativeButton: String?,
    private val message: TextView?,
    private val positiveButton: String?,
    private val extra: String?,
    private val text: StringHolder
) : (AlertDialog) -> Unit {
    override fun invoke(dialog: AlertDialog) {
        val body = listOfNotNull(text.getValue(), extra).joinToString("<br/><br/>")
        message?.text = Html.fromHtml(body, Html.FROM_HTML_MODE_LEGACY)
        dialog.findViewById<Button>(R.id.ll_alertDialog_accept)?.let { button ->
            positiveButton?.let { button.text = it }
            button.setOnClickListener { dialog.dismiss() }
        }
        dialog.findViewById<Button>(R.id.ll_alertDialog_cancel)?.let { button ->
            negativeButton?.let { button.text = it }
            button.setOnClickListener {
                onDismiss.onDismiss()
                dialog.dismiss()
            }
        }
        Logger2.debug("Dialog shown on %s (scope active: %s)", activity?.javaClass?.simpleName, scope)
    }
}
