package unnamed

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.text.TextWatcher
import android.widget.Button
import com.torvodor.app.ui.account.AccountActivity

/*
 * The names under which the account screens call the app's helpers. Each one hands the call on
 * to the helper that does the work.
 */

/** A stored setting of the app. */
typealias Preference<T> = MutableValue<T>

/** A stored setting of the account screens (e-mail address, account id, password). */
typealias PasswordResetModel<T> = MutableValue<T>

/** The screen the app goes to after signing in. */
typealias LoginTarget = AppState

/** The kind of sign-in the app goes on with after an account was created. */
typealias LoginType = AppState

/** The screen an account screen was opened from, carried in the intent. */
typealias LaunchTarget = ActivitySource

/** Reports a form field of the profile screen. */
typealias FormData = TextWatcherAdapter

/** The parent's password screen's "forgot password" button. */
typealias AccountButtonListener = ClickActionListener

/** Reports the password field of the parent's password screen. */
class PasswordTextWatcher(activity: AccountActivity) :
    TextWatcher by TextWatcherAdapter(activity, AccountActivity.Field.PASSWORD)

object ActivityLauncher {
    fun startForResult(intent: Intent?, context: Context, requestCode: Int) =
        CoroutineLauncher.startActivityForResult(intent, context, requestCode)
}

object PreferenceUtils {
    /** The app's preferences (secure: the encrypted ones); null without a context. */
    fun getPreferences(context: Context?, secure: Boolean): SharedPreferences? =
        PreferenceEditors.getPreferences(context, secure)
}

object ViewUtils {
    fun disable(button: Button) = AgreementHelper.disableButton(button)
}

/** Shows the error dialog of a failed account request. */
object NetworkErrors {
    fun handle(activity: Activity?, error: Throwable?, listener: ((DialogInterface, Int) -> Unit)?) =
        ErrorDialogHelper.showDefaultErrorDialog(activity, error, listener)
}

object DialogExtensions {
    /** Creates and shows the dialog. */
    fun create(dialog: GenericDialog): AlertDialog = DialogUtils.createDialog(dialog)

    /** The button action that only closes the dialog. */
    object NoOpClickListener {
        val INSTANCE: (DialogInterface, Int) -> Unit = DialogUtils.DialogButton
    }
}

object Dialogs {
    /** An indeterminate progress dialog; flags are the default-argument flags of the call and unused. */
    fun progress(activity: Activity?, messageId: Int, flags: Int): GenericDialog =
        AlertDialogs.createProgressDialog(activity, messageId)

    /** A dialog with a title, a message and an OK button, without an icon. */
    fun error(activity: Activity?, titleId: Int, messageId: Int, onOk: ((DialogInterface, Int) -> Unit)?): GenericDialog =
        AlertDialogs.createDialogFromResIdsWithIcon(activity, titleId, messageId, 0, onOk)
}

fun cancelJobs(context: Context?, tag: String) = WorkScheduler.cancel(context, tag)

fun cancelNotifications(notificationManager: NotificationManager) =
    AppPreferences.cancelAllNotifications(notificationManager)

/** An indeterminate progress dialog; flags are the default-argument flags of the call and unused. */
fun createProgressDialog(activity: Activity?, messageId: Int, flags: Int): GenericDialog =
    AlertDialogs.createProgressDialog(activity, messageId)

fun disableButton(button: Button) = AgreementHelper.disableButton(button)

fun enableButton(button: Button) = AgreementHelper.enableButton(button)

fun dismissSafely(dialog: Dialog?, reason: String?) = DialogUtils.dismissSafely(dialog, reason)

fun launchActivity(intent: Intent?, context: Context, requestCode: Int) =
    CoroutineLauncher.startActivityForResult(intent, context, requestCode)

fun setSensorActive(context: Context?, active: Boolean) = AppPreferences.setLoggedIn(context, active)

fun setAlarmsActive(context: Context?, active: Boolean) = AppPreferences.setDataUploadEnabled(context, active)

fun setReportSignout(context: Context?, value: Boolean) = AppPreferences.setReportSignout(context, value)

fun setSignedIn(context: Context?, signedIn: Boolean) = AppPreferences.setLoggedIn(context, signedIn)

fun isValidEmail(email: CharSequence?): Boolean = email.isValidEmail()

/** Dismisses the dialog if it is showing, the reason logged when that fails (DialogUtils.dismissSafely). */
fun Dialog.safeDismiss(reason: String?) = DialogUtils.dismissSafely(this, reason)

@JvmName("safeDismissDialog")
fun safeDismiss(dialog: Dialog?, reason: String?) = DialogUtils.dismissSafely(dialog, reason)

/** The dispatcher the account requests run on. */
object CoroutineDispatchers {
    val background: kotlinx.coroutines.CoroutineDispatcher = kotlinx.coroutines.Dispatchers.IO
}

object DialogOptions {
    object DialogButton {
        /** The button action that only closes the dialog. */
        val DEFAULT = DialogUtils.DialogButton
    }
}
