/*
 * Sets up the password reset dialog once the AlertDialog exists. It attaches a watcher to the
 * e-mail field, fills the field from the stored query, and raises the keyboard when that value is
 * blank. It then wires the dialog's own accept and cancel buttons by id. The accept listener gets
 * the view, query, enabled holder, activity, scope and network service. Cancel uses
 * DismissDialogAction. Each button passes the dialog and its positive or negative button code to
 * its listener.
 */
package unnamed

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText

import androidx.lifecycle.LifecycleCoroutineScope

import com.freestylelibre.app.es.R

import com.torvodor.app.ui.account.AccountActivity
import com.torvodor.app.network.NetworkService

import kotlinx.coroutines.CoroutineScope

class SearchDialogInitializer(
    val view: View,
    val query: PasswordResetModel<String?>?,
    val inputMethod: InputMethodManager?,
    val enabled: ResetCallbackHolder<Boolean>,
    activity: AccountActivity,
    scope: LifecycleCoroutineScope,
    val network: NetworkService
) : Lambda(1), Function1<AlertDialog, Unit> {
    val activity: Activity = activity
    val scope: CoroutineScope = scope

    public override fun invoke(alertDialog: AlertDialog) {
        // The field is looked up again at each step, and if it is absent the safe calls skip every
        // action on it.
        this.view.findEmailField()?.addTextChangedListener(EmailTextWatcher(this.view))
        // Comparing with true treats a null query holder the same as an unset one.
        if (this.query?.isSet() == true) {
            this.view.findEmailField()?.setText(this.query.get())
        }

        val query = this.query?.get()
        // The keyboard opens only for a value that exists and that StringsUtils.isBlank accepts;
        // flag 1 is InputMethodManager.SHOW_IMPLICIT.
        if (query != null && StringsUtils.isBlank(query)) {
            this.inputMethod?.showSoftInput(this.view.findEmailField(), 1)
        }

        alertDialog.setAcceptClickListener(EmailResetClickListener(this.view, this.query, this.enabled, this.activity, this.scope, this.network))
        alertDialog.setCancelClickListener(DismissDialogAction)
    }
}

/** The class compiled lambdas extend: a function object of a fixed arity. */
private typealias Lambda = kotlin.jvm.internal.Lambda<Unit>

/** The e-mail field of the password reset dialog (AlertDialogs.findEmailField). */
private fun View.findEmailField(): EditText? = AlertDialogs.findEmailField(this)

/** The accept button runs the listener, which closes the dialog itself (a wrong address keeps it open). */
private fun AlertDialog.setAcceptClickListener(listener: (DialogInterface, Int) -> Unit) {
    // If the layout has no such button, findViewById returns null and no listener is attached; the
    // listener receives this dialog and BUTTON_POSITIVE.
    findViewById<Button>(R.id.ll_alertDialog_accept)?.setOnClickListener { listener(this, DialogInterface.BUTTON_POSITIVE) }
}

/**
 * Mirrors the accept helper for the cancel button, passing BUTTON_NEGATIVE.
 */
private fun AlertDialog.setCancelClickListener(listener: (DialogInterface, Int) -> Unit) {
    findViewById<Button>(R.id.ll_alertDialog_cancel)?.setOnClickListener { listener(this, DialogInterface.BUTTON_NEGATIVE) }
}
