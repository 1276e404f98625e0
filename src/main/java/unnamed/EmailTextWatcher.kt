package unnamed

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import com.freestylelibre.app.es.R

/**
 * Watches the email field of the password reset dialog: its accept button is enabled (and shown
 * in the button colour) only while the field holds a valid email address.
 */
class EmailTextWatcher(private val dialogView: View) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        val valid = s?.toString()?.trim().isValidEmail()
        dialogView.findViewById<Button>(R.id.ll_alertDialog_accept)?.let { accept ->
            accept.isEnabled = valid
            accept.setTextColor(dialogView.context.getColor(if (valid) R.color.b3_dialog_button_text else R.color.bg_grey_button_disabled))
        }
    }
}
