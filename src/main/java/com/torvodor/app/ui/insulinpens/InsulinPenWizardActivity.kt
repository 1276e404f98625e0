/*
 * Runs an insulin pen set-up wizard that reads NFC pen tags and shows scan outcomes. onCreate
 * reads the selected pen and an error-override flag from preferences and wraps a result handler
 * and an error handler in one Consumer. Each scan passes that Consumer to the pen service's
 * scanMeta. Wizard fragments steer the flow through the WizardCallbacks setters: they allow
 * scanning, enable base-activity scanning and register the callback that receives successful,
 * non-duplicate results. Back navigation depends on intent extras, the mock-scan flag and the
 * wizard step being shown, and coroutines run on a MainScope that onDestroy cancels.
 */
package com.torvodor.app.ui.insulinpens

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.nfc.Tag
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import androidx.activity.OnBackPressedDispatcher
import androidx.fragment.app.Fragment
import com.freestylelibre.app.es.R
import com.freestylelibre.penabstractionservice.constants.PenDoseErrors
import com.freestylelibre.penabstractionservice.constants.PenScanErrors
import com.freestylelibre.penabstractionservice.nfc.results.PenData
import com.freestylelibre.penabstractionservice.nfc.results.PenScanResults
import com.torvodor.app.core.App
import com.torvodor.app.insulinpens.models.PenInfo
import com.torvodor.app.network.NetworkService
import com.torvodor.app.services.EventLogService
import com.torvodor.app.ui.HomeActivity
import com.torvodor.app.ui.common.BaseActivity
import com.torvodor.app.ui.insulinpens.scan.IPScanFragment
import com.torvodor.app.ui.insulinpens.selection.pen.IPSelectionFragment
import com.torvodor.app.ui.insulinpens.setupcomplete.IPSetupCompleteFragment
import javax.inject.Inject
import javax.inject.Provider
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import unnamed.ActivityRunnable
import unnamed.AlertDialogs
import unnamed.AppComponent
import unnamed.Consumer
import unnamed.CoroutineUtils
import unnamed.Logging
import unnamed.PreferenceEditors
import unnamed.WizardCallbacks
import unnamed.buildDialog
import unnamed.buildIconDialog
import unnamed.countPens
import unnamed.createIntent
import unnamed.dismiss
import unnamed.dismissQuietly
import unnamed.scopeMainBaseActivity
import unnamed.startFrom

class InsulinPenWizardActivity : BaseActivity(), CoroutineScope, WizardCallbacks {
    companion object {
        /**
         * Both back-routing extras start false, so back follows the step-based rules in
         * onBackPressed until the duplicate-pen dialog sets the home extra to true.
         */
        fun startWizard(activity: BaseActivity) {
            Intent(activity, InsulinPenWizardActivity::class.java)
                .putExtra("EXTRA_GO_HOME_ON_BACK", false)
                .putExtra("EXTRA_GO_IP_LIST_ON_BACK", false)
                .startFrom(activity, 1)
        }
    }

    /**
     * Backs coroutineContext, so launch in processPenScan2 runs on the main dispatcher and the
     * cancel in onDestroy stops it with the activity.
     */
    private val mainScope = MainScope()
    override val coroutineContext: CoroutineContext
        get() = mainScope.coroutineContext
    /**
     * When true and scanAllowed is false, tags go to the BaseActivity handler. onFragmentChanged
     * sets it true only on the set-up complete step.
     */
    private var baseScanEnabled: Boolean = false
    /**
     * Checked before baseScanEnabled in processPenScan2, so while it is true the base handler
     * never sees a tag.
     */
    private var scanAllowed: Boolean = false
    /**
     * Kept so the next result can dismiss the previous dialog, which leaves at most one error
     * dialog open across scans in a row.
     */
    private var scanErrorDialog: AlertDialog? = null
    /**
     * This class only dismisses this dialog, from both handlers, from processPenScan2 and from
     * onDestroy; it never assigns it.
     */
    var scanProgressDialog: AlertDialog? = null
    /**
     * Assigned at the end of onCreate and read by processPenScan2, so no scan may start before
     * onCreate finishes.
     */
    private lateinit var consumer: Consumer
    /**
     * processPenScan2 and errorHandler reset this to false, and resultHandler sets it true on its
     * first call. A second result for the same scan is then ignored.
     */
    private var scanResultHandled = false
    /**
     * Set by a fragment through setResultCallback. While it is null, a successful non-duplicate
     * result reaches no one.
     */
    private var resultCallback: ((PenScanResults) -> Unit)? = null
    /** Set when back should lead to the pen list after a mock pen scan. */
    private var mockScanRequested = false

    /**
     * Filled by setter injection when applyTheme calls component.inject(this).
     */
    @set:Inject
    override var networkClient: NetworkService? = null

    @set:Inject
    override var activityLauncher: Provider<Intent>? = null

    override val backDispatcher: OnBackPressedDispatcher = onBackPressedDispatcher

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_insulin_pen_wizard)
        initViews()
        // A missing preferences object or a missing key both give an empty string, which means no
        // pen is selected.
        val selectedPen =
            PreferenceEditors.getPreferences(this@InsulinPenWizardActivity, false)?.getString(
                "selected_pen",
                "",
            ) ?: ""
        // The stored value is JSON for PenInfo; malformed JSON makes decodeFromString throw out of
        // onCreate.
        val penInfo =
            if (selectedPen != "") Json.decodeFromString<PenInfo>(selectedPen) else null
        // Read once here, so a change to the preference only takes effect when the activity is
        // created again.
        val override =
            PreferenceEditors
                .getPreferences(this, false)
                ?.getBoolean("override_pen_error_enable", false) ?: false

        // Takes a nullable result; null goes down the failure path with the generic scan-failed
        // text.
        val resultHandler =
            { results: PenScanResults? ->
                scanProgressDialog?.dismiss()
                if (!scanResultHandled) {
                    scanResultHandled = true
                    Logging.debug("onResults")

                    // The result object is changed in place before the success check, so with the
                    // override on every scan is reported as a DOSE_ERROR failure.
                    if (override) {
                        results?.success = false
                        results?.error = PenScanErrors.DOSE_ERROR
                    }

                    if (results != null && results.success) {
                        Logging.debug("Insulin pen scan succeeded [${results.penData.name}]")
                        scanErrorDialog?.apply {
                            CoroutineUtils.dismiss(this, "we only want one across multiple scans in a row")
                        }
                        scanProgressDialog?.apply {
                            CoroutineUtils.dismiss(this, "scan success")
                        }
                        // check that we're not already tracking this pen
                        // pen unique identifier
                        val penId = results.penData.uniqueId
                        // A pen counts as a duplicate only if its uniqueId matches an entry in the
                        // EXTRA_PEN_DATA_LIST extra; without that extra nothing is a duplicate.
                        val isDuplicate =
                            if (intent.hasExtra("EXTRA_PEN_DATA_LIST")) {
                                val penList =
                                    intent.getSerializableExtra("EXTRA_PEN_DATA_LIST")
                                        as ArrayList<PenData>
                                penList.any { it.uniqueId == penId }
                            } else {
                                false
                            }
                        if (!isDuplicate) {
                            resultCallback?.invoke(results)
                        } else {
                            // Confirming this dialog sets the home extra and then calls
                            // onBackPressed, whose first branch starts HomeActivity.
                            AlertDialogs
                                .buildDialog(
                                    this@InsulinPenWizardActivity,
                                    R.string.newPenAddDuplicateErrorTitle,
                                    R.string.newPenAddDuplicateErrorMessage,
                                    { _, _ ->
                                        intent.putExtra("EXTRA_GO_HOME_ON_BACK", true)
                                        onBackPressed()
                                    },
                                ).show()
                        }
                    } else {
                        scanErrorDialog?.apply {
                            CoroutineUtils.dismiss(this, "we only want one across multiple scans in a row")
                        }
                        scanProgressDialog?.apply {
                            CoroutineUtils.dismiss(this, "scan failure")
                        }
                        // NFC scan failed
                        val (title, message) =
                            if (results != null && results.error?.ordinal == 5) {
                                // Only the first dose's errors are read. With no doses the list is
                                // empty, the codes string stays empty and the message gets an
                                // empty argument.
                                var doseErrors: List<PenDoseErrors>? =
                                    if ((results.doses?.size ?: 0) > 0) {
                                        results.doses?.get(0)?.errors
                                    } else {
                                        ArrayList()
                                    }

                                if (override) {
                                    // With the override on, the list is swapped for a single
                                    // ST_UNRECOVERABLE_ERR, whatever the pen reported.
                                    doseErrors = arrayListOf(PenDoseErrors.ST_UNRECOVERABLE_ERR)
                                }
                                val selectedPenSeries = penInfo?.series ?: ""
                                val messageBuilder = StringBuilder()
                                // Errors with ordinal 5 or 8 each add one bracketed code line,
                                // picked by whether the selected series equals one exact string;
                                // other ordinals add nothing. For example, ordinals [5, 3, 8] with
                                // any other series give "[B02.4]\n[B02.9]\n".
                                doseErrors?.forEach {
                                    messageBuilder.append(
                                        when (it.ordinal) {
                                            5 ->
                                                if (selectedPenSeries == "NovoPen 6") {
                                                    "[A02.4]\n"
                                                } else {
                                                    "[B02.4]\n"
                                                }
                                            8 ->
                                                if (selectedPenSeries == "NovoPen 6") {
                                                    "[A02.9]\n"
                                                } else {
                                                    "[B02.9]\n"
                                                }
                                            else -> ""
                                        },
                                    )
                                }
                                // The joined code lines become the format argument of the
                                // dose-failure message.
                                Pair(
                                    getString(
                                        R.string.novo_error_doseScanFailed_title,
                                    ),
                                    getString(
                                        R.string.novo_error_doseScanFailed_message,
                                        messageBuilder.toString(),
                                    ),
                                )
                            } else {
                                Pair(
                                    getString(R.string.novo_error_scanFailed_title),
                                    getString(R.string.novo_error_scanFailed_message),
                                )
                            }

                        // Replaces the reference only after the previous dialog has been dismissed
                        // above, so the field always points at the dialog that is showing.
                        scanErrorDialog =
                            AlertDialogs
                                .buildIconDialog(
                                    this@InsulinPenWizardActivity,
                                    title,
                                    message,
                                    R.drawable.ic_modal_caution,
                                    null,
                                ).show()
                        Logging.debug("[NFC] scan process ended")
                        // The flag is cleared on the failure path only; the success path leaves
                        // App.nfcScanActive unchanged.
                        App.nfcScanActive = false
                    }
                }
            }

        // Resets scanResultHandled, so a result that arrives after an error for the same scan is
        // still handled.
        val errorHandler =
            { results: PenScanResults ->
                scanProgressDialog?.dismiss()
                scanResultHandled = false
                Logging.debug("onError")
                Logging.debug("Pen Error Code: %s", results.error)

                val (message, title) =
                    when (results.error.ordinal) {
                        8 -> {
                            // Each error branch logs its own event number before building the
                            // dialog text; ordinal 9 logs nothing.
                            EventLogService.logEvent(this, 1011)
                            Pair(
                                getString(R.string.novo_incompatible_message),
                                getString(R.string.novo_incompatible_title),
                            )
                        }
                        // Two nulls skip the dialog below, but the scan is still marked ended.
                        9 -> {
                            // Do not do anything
                            Pair(null, null)
                        }
                        else -> {
                            EventLogService.logEvent(this, 1010)
                            Pair(
                                getString(R.string.novo_error_scanFailed_message),
                                getString(R.string.novo_error_scanFailed_title),
                            )
                        }
                    }

                if (title != null && message != null) {
                    scanErrorDialog =
                        AlertDialogs
                            .buildIconDialog(
                                this,
                                title,
                                message,
                                R.drawable.ic_modal_caution,
                                null,
                            ).show()
                }
                Logging.debug("[NFC] scan process ended")
                App.nfcScanActive = false
            }

        // The same Consumer, holding both handlers, is passed to every scanMeta call.
        consumer = Consumer(resultHandler, errorHandler)
    }

    override fun onDestroy() {
        // Cancelling first stops any scan coroutine still pending. The dialogs are then closed
        // before super.onDestroy, so none outlives the activity.
        cancel("calling onDestroy()")
        scanErrorDialog?.let { CoroutineUtils.dismissQuietly(it) }
        scanProgressDialog?.let { CoroutineUtils.dismissQuietly(it) }
        super.onDestroy()
        Logging.debug("[NFC] scan process ended")
        App.nfcScanActive = false
    }

    /** The toolbar's back arrow leaves the current step. */
    private fun initViews() {
        setNavigationEnabled(true)
    }

    override fun applyTheme(component: AppComponent?) {
        component?.inject(this)
    }

    /**
     * Routes a tag to the pen scan when scanning is allowed, to the base handler when only base
     * scanning is enabled, and otherwise drops it.
     */
    override fun processPenScan2(tag: Tag?) {
        Logging.info("processPenScan($tag); allowScanning=$scanAllowed")

        if (scanAllowed) {
            // Reset before each new scan so that the first result of this scan is handled.
            scanResultHandled = false
            (getSystemService(Context.VIBRATOR_SERVICE) as Vibrator)
                .vibrate(VibrationEffect.createOneShot(400L, -1))
            runOnUiThread(ActivityRunnable(2, this))
            Logging.info("About to scan insulin pen")
            // If penAbstractionService is null, nothing is scanned and neither handler runs.
            launch {
                App.penAbstractionService?.scanMeta(
                    applicationContext,
                    tag,
                    consumer,
                )
            }
            // Dispatchers.Main queues the launched block, so this dismissal runs before scanMeta
            // starts.
            scanProgressDialog?.let {
                CoroutineUtils.dismiss(
                    it,
                    "just in case",
                )
            }
        } else if (baseScanEnabled) {
            super.processPenScan2(tag)
        }
    }

    override fun setBaseScanEnabled(z: Boolean) {
        this.baseScanEnabled = z
    }

    override fun setScanAllowed(z: Boolean) {
        this.scanAllowed = z
    }

    /**
     * Sets the title on the fragment's host activity and returns null when the fragment has no
     * activity.
     */
    override fun setFragmentTitle(
        titleRes: Int,
        fragment: IPScanFragment,
    ): Unit? = fragment.activity?.let { it.setTitle(it.getString(titleRes)) }

    override fun setResultCallback(callback: (PenScanResults) -> Unit) {
        resultCallback = callback
    }

    /** Once the set-up is complete, a pen tag shows the pen's results sheet. */
    override fun onFragmentChanged(fragment: Fragment) {
        Logging.debug("Wizard step %s", fragment.javaClass.simpleName)
        // Each step shown re-decides base scanning: it is on only for IPSetupCompleteFragment and
        // off for every other step.
        setBaseScanEnabled(fragment is IPSetupCompleteFragment)
    }

    /** A step tells it is shown (onFragmentChanged). */
    fun register(fragment: Fragment) = onFragmentChanged(fragment)

    override fun setNavigationEnabled(enabled: Boolean) {
        if (enabled) enableBackNavigation() else clearBackNavigation()
    }

    override fun onBackPressed() {
        val home = this.intent.getBooleanExtra("EXTRA_GO_HOME_ON_BACK", false)
        val ipList = this.intent.getBooleanExtra("EXTRA_GO_IP_LIST_ON_BACK", false)
        // The step shown is the first child of the nav host, so this expects at least one child
        // fragment there.
        val currentFragment =
            supportFragmentManager
                .findFragmentById(R.id.nav_host_fragment_insulin_pen_wizard)
                ?.childFragmentManager
                ?.fragments
                ?.get(0) as Any

        // The branches are checked in order: the home extra first, then a mock scan, then the
        // selection step, then any step other than set-up complete.
        if (home) {
            HomeActivity
                .createIntent(this)
                .startFrom(this, 2)
        } else if (mockScanRequested) {
            // Cleared before leaving, so later back presses follow the other branches again.
            mockScanRequested = false
            val listIntent =
                Intent(this, InsulinPenListActivity::class.java)
            listIntent.startFrom(this, 2)
        } else if (currentFragment is IPSelectionFragment && !ipList) {
            // Counts pens asynchronously. Zero pens opens the benefits screen marked as coming
            // from the wizard; one or more opens the pen list. A null repository does nothing.
            App.penRepository?.countPens(scopeMainBaseActivity) { count: Int ->
                if (count == 0) {
                    Intent(this, InsulinPenBenefitsActivity::class.java)
                        .putExtra("EXTRA_FROM_IP_WIZARD", true)
                        .startFrom(this, 2)
                } else {
                    Intent(this, InsulinPenListActivity::class.java)
                        .startFrom(this, 2)
                }
            }
        } else if (currentFragment !is IPSetupCompleteFragment) {
            super.onBackPressed()
        }
    }
}
