package unnamed

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.webkit.WebView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.freestylelibre.penabstractionservice.nfc.results.PenScanResults
import com.torvodor.app.database.pas.PenDoseEntity
import com.torvodor.app.database.pas.PenEntity
import com.torvodor.app.insulinpens.models.InsulinBrand
import com.torvodor.app.insulinpens.models.InsulinType
import com.torvodor.app.insulinpens.models.PenInfo
import com.torvodor.app.jobs.ConsentResponseUploadJob
import com.torvodor.app.ui.HomeActivity
import com.torvodor.app.ui.common.BaseActivity
import com.torvodor.app.ui.insulinpens.InsulinPenListActivity
import com.torvodor.app.ui.insulinpens.scanresult.IPScanResultFragment
import com.torvodor.app.ui.insulinpens.selection.insulin.brand.IPInsulinBrandSelectionFragment
import com.torvodor.app.ui.insulinpens.selection.pen.IPSelectionFragment
import java.util.Locale
import kotlinx.coroutines.CoroutineScope

// The pen screens' own names for things that stand in the project under another name: each one
// is that same thing (same object, same call), so both names lead to one behaviour.

/** The wizard host (InsulinPenWizardActivity), as the wizard and its steps name it. */
typealias WizardCallbacks = WizardHost
typealias InsulinPenWizardHost = WizardHost

/** A step of the pen set-up wizard. */
typealias BaseWizardFragment = WizardFragment

/** The main screens, as the pen screens name them. */
typealias ScreenType = ScreenId

typealias InsulinTypeCatalog = InsulinType.Catalog
typealias ScanBottomSheetBinding = LayoutNovopenBottomsheetScanBinding
typealias PenSelectionAdapter = PenListAdapter
typealias AppLogger = Logger2

/** The plain OK action of an error dialog: it only closes the dialog. */
typealias ErrorDialogListener = DialogUtils.DialogButton

/** The pen service (App.repository) and the pen store it reads (its store). */
typealias PenRepository = PenAbstractionService
typealias PenDataSourceImpl = PenDatabaseSqlLiteImpl

/** Dialog and view helpers under the names the pen screens call them by. */
fun CoroutineUtils.dismiss(dialog: Dialog?, reason: String?) = DialogUtils.dismissSafely(dialog, reason)

fun CoroutineUtils.dismissQuietly(dialog: Dialog?) = DialogUtils.dismissSafely(dialog)

fun CoroutineUtils.dismissSafely(dialog: Dialog?, reason: String?) = DialogUtils.dismissSafely(dialog, reason)

fun CoroutineUtils.setVisible(view: View, visible: Boolean) {
    view.isVisible = visible
}

/** The name (string resource) of the pen model a pen reports. */
fun CoroutineUtils.modelNameRes(context: Context, model: String?): Int = context.penModelNameRes(model)

/** An OK dialog from resource ids (createOkDialogFromResIds). */
fun AlertDialogs.buildDialog(
    activity: Activity?,
    titleId: Int,
    messageId: Int,
    onOkDialog: ((DialogInterface, Int) -> Unit)?
): GenericDialog = createOkDialogFromResIds(activity, titleId, messageId, onOkDialog)

/** An OK dialog with an icon (createAlertDialog). */
fun AlertDialogs.buildIconDialog(
    activity: Activity?,
    title: String?,
    message: String?,
    icon: Int,
    onOkDialog: ((DialogInterface, Int) -> Unit)?
): GenericDialog = createAlertDialog(activity, title, message, icon, onOkDialog)

/** The loading dialog of a web page (createProgressDialog). */
fun AlertDialogs.showLoadingDialog(activity: Activity?, messageId: Int): GenericDialog =
    createProgressDialog(activity, messageId)

/** The error dialog of a web page that could not be loaded (no icon). */
fun AlertDialogs.showErrorDialog(
    activity: Activity?,
    titleId: Int,
    messageId: Int,
    onOkDialog: ((DialogInterface, Int) -> Unit)?
): GenericDialog = createDialogFromResIdsWithIcon(activity, titleId, messageId, 0, onOkDialog)

fun AlertDialogs.createErrorDialog(
    activity: Activity?,
    titleId: Int,
    messageId: Int,
    onOkDialog: ((DialogInterface, Int) -> Unit)?
): GenericDialog = createDialogFromResIdsWithIcon(activity, titleId, messageId, 0, onOkDialog)

/** The buttons of a dialog: OK only closes it. */
object DialogButtons {
    object Type {
        val OK: (DialogInterface, Int) -> Unit = DialogUtils.DialogButton
    }
}

/** The pen settings saved as the defaults of the next pen (AppPreferences' setters). */
fun AppPreferences.Companion.saveInsulinType(context: Context?, insulinType: InsulinType?) =
    setDefaultInsulinType(context, insulinType)

fun AppPreferences.Companion.saveInsulinBrand(context: Context?, insulinBrand: InsulinBrand?) =
    setDefaultInsulinBrand(context, insulinBrand)

fun AppPreferences.Companion.saveSelectedPen(context: Context?, penInfo: PenInfo?) =
    setSelectedPen(context, penInfo)

fun AppPreferences.Companion.saveScanResults(context: Context?, penScanResult: PenScanResults?) =
    setPenScanResult(context, penScanResult)

/** The home screen's start intent. */
fun HomeActivity.Companion.createIntent(context: Context): Intent = getStartIntent(context)

/** Queues the upload of a consent answer (scheduleUpload). */
fun ConsentResponseUploadJob.Companion.enqueue(
    context: Context?,
    consentType: ConsentResponseUploadJob.ConsentType,
    isAccept: Boolean,
    doCheck: Boolean
) = scheduleUpload(context, consentType, isAccept, doCheck)

/** The app's preferences (PreferenceEditors.getPreferences). */
object PreferencesProvider {
    fun get(context: Context?, secure: Boolean) = PreferenceEditors.getPreferences(context, secure)
}

object ResourceUtils {
    /** The id of the string resource of that name; 0 when there is none. */
    fun getStringResId(context: Context, name: String): Int =
        context.resources.getIdentifier(name, "string", context.packageName)
}

object LocaleHelper {
    /** The language of the device's locale (the language part of the pen pages' URLs). */
    fun getLanguageCode(): String = Locale.getDefault().language
}

/** The activity of a fragment; null while it is not attached. */
val Fragment.activityOrNull: FragmentActivity?
    get() = activity

/** The base screen's main scope (BaseActivity.mainScope). */
val BaseActivity.scopeMainBaseActivity: CoroutineScope
    get() = mainScope

/** The pen list hides the action bars; any other screen shows the back arrow. */
fun BaseActivity.configureForPenList() = InsulinPenListActivity.hideActionBars(this)

fun BaseActivity.configureDefault() = enableBackNavigation()

/** The wizard stops reading pen tags for the scan result step. */
object ScanHost {
    fun stopScanning(fragment: IPScanResultFragment) {
        fragment.getWizardHost()?.setScanAllowed(false)
    }
}

/** Logs the value a variable takes (trace level). */
object VariableTrace {
    fun trace(value: Any?, name: String) {
        Logger2.trace("%s=%s", name, value)
    }
}

/** The pen selection step's types and "next" button (setupInsulinTypes). */
suspend fun IPSelectionFragment.clickResults() = setupInsulinTypes()

/** The stored dose that the newest scanned dose follows (ValidDoseBeforeCoroutine). */
class MatchingDoseQuery(
    private val pen: PenEntity?,
    private val dose: PenDoseEntity,
    private val database: PenDatabaseSqlLiteImpl
) : suspend (CoroutineScope) -> PenDoseEntity {
    override suspend fun invoke(scope: CoroutineScope): PenDoseEntity =
        ValidDoseBeforeCoroutine(pen, dose, database).fetch()
}

/** Saves the insulin brand picked and shows its confirmation (saveInsulinBrand). */
class InsulinConfirmDialogBlock(
    private val fragment: IPInsulinBrandSelectionFragment,
    private val messageRes: Int,
    private val activity: InsulinPenListActivity?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        fragment.saveInsulinBrand(messageRes, activity)
    }
}

/** Stores the pen set up and goes on to the pen consent or to the end of the set-up (novoConsentCoroutine). */
class NovoConsentBlock(
    private val hasSetPendingNovoConsent: Boolean,
    private val didUserAcceptNovo: Boolean,
    private val shouldBypass: Boolean,
    private val isAccountless: Boolean,
    private val fragment: IPInsulinBrandSelectionFragment
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        novoConsentCoroutine(hasSetPendingNovoConsent, didUserAcceptNovo, shouldBypass, isAccountless, fragment)
    }
}

/** The web client of the pen consent page (no alternate title). */
class ConsentWebViewClient(
    activity: Activity?,
    request: GenericDialog?,
    webView: WebView?,
    onLoadFinished: ((Boolean, Boolean) -> Unit)?,
    errorDialog: GenericDialog?
) : WebViewClientBase(activity, request, null, webView, onLoadFinished, errorDialog)

/** The pen screens' edit flows (EditFlow), as the pen list reads them from TokenProvider. */
val TokenProvider.Companion.EditFlow: EditFlow
    get() = unnamed.EditFlow

/**
 * A web client for a page of the app's own view (no alternate title): the constructor's url is
 * null. Every argument is needed, so a call that gives a url reaches the constructor.
 */
fun WebViewClientBase(
    activity: Activity?,
    request: GenericDialog?,
    webView: WebView?,
    onPageStartedCallback: ((Boolean, Boolean) -> Unit)?,
    errorDialog: GenericDialog?
): WebViewClientBase = WebViewClientBase(activity, request, null, webView, onPageStartedCallback, errorDialog)
