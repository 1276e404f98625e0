/*
 * Presents a queue of agreements one at a time as fragments, then moves on to the next screen once
 * the queue runs out. Callers build the launch intent through the companion, which stores the
 * agreement list, the activity source and any help-menu or update extras. onCreate reads these
 * back and trims the list when the app state is HOME or LOGIN. It then calls onAcceptClicked, the
 * OnNextClickedListener callback, which moves currentAgreementIndex and navigationDepth forward
 * through showNextAgreement. onBackPressed walks those counters back and, at depth zero, routes by
 * activity source or ends the process. Coroutines run on a MainScope that onDestroy cancels.
 */
package com.torvodor.app.ui.settings

import android.app.Activity
import android.app.AlarmManager
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.freestylelibre.app.es.R
import com.torvodor.app.core.App
import com.torvodor.app.network.NetworkService
import com.torvodor.app.ui.account.AccountBenefitsActivity
import com.torvodor.app.ui.account.AccountLoginActivity
import com.torvodor.app.ui.common.BaseActivity
import com.torvodor.app.ui.setup.CountrySelectionActivity
import javax.inject.Provider
import kotlin.coroutines.CoroutineContext
import kotlin.system.exitProcess
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import unnamed.AcceptanceController
import unnamed.AppComponent as ActivityComponent
import unnamed.ActivitySource
import unnamed.Agreement
import unnamed.AgreementFragment
import unnamed.AgreementHelper
import unnamed.AgreementHipaaFragment
import unnamed.AgreementRegularFragment
import unnamed.AgreementType
import unnamed.AlertDialogs
import unnamed.AppComponentImpl
import unnamed.AppState
import unnamed.BackStackListener
import unnamed.ConsentDocuments
import unnamed.ConsentOption
import unnamed.ConsentPolicy
import unnamed.CoroutineLauncher
import unnamed.DialogUtils
import unnamed.Logger2 as Logger
import unnamed.NavigationUtils
import unnamed.MutableValue as PasswordResetModel
import unnamed.Session
import unnamed.StateChangeReason
import unnamed.isValidIndex
import unnamed.setAgreementsPending
import unnamed.softAssert

/**
 * Serves as the CoroutineScope for next-stage navigation and passes itself to each
 * AcceptanceController it builds.
 */
open class AgreementView : BaseActivity(), AgreementFragment.OnNextClickedListener, CoroutineScope {

    companion object {
        /**
         * Returns null, and changes nothing, when context is null, because createBaseIntent then
         * gives no intent. Otherwise the app state is set before the activity starts, so
         * onCreate's HOME/LOGIN filtering sees the caller's state. newTask adds NEW_TASK plus
         * CLEAR_TASK, so this screen starts in a fresh task.
         */
        fun newIntent(
            context: Context?,
            agreements: ArrayList<Agreement?>?, state: AppState?, newTask: Boolean = false,
            activitySource: ActivitySource = ActivitySource.NONE
        ): Intent? {
            val intent = createBaseIntent(context, agreements)
            if (intent != null) {
                ActivitySource.attach(intent, activitySource)
                Logger.debug("Begin agreement presentation of ${agreements?.size} agreements")
                // HIPAA and RWE are logged without isAccepted; onCreate reports their acceptance
                // from hipaaAcceptance and rweAcceptance instead.
                agreements?.forEach { agreement ->
                    if (agreement?.type != AgreementType.HIPAA && agreement?.type != AgreementType.RWE) {
                        Logger.debug("Agreement ${agreement?.type}, Accepted = ${agreement?.isAccepted(context)}")
                    } else {
                        Logger.debug("Agreement ${agreement?.type}")
                    }
                }
                state?.let { App.stateManager.setState(it) }

                if (newTask) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                }

                Logger.debug("StartingActivity: %s", intent)
            }
            return intent
        }

        /** createBaseIntent under the name the base screen's agreement re-check calls. */
        fun createIntent(context: Context?, agreements: ArrayList<Agreement?>?): Intent? =
            createBaseIntent(context, agreements)

        /**
         * Returns null when context is null. A non-null list is stored under the extra key that
         * onCreate reads back; a null list leaves that extra absent.
         */
        fun createBaseIntent(
            context: Context?, agreements: ArrayList<Agreement?>?
        ): Intent? {
            var intent: Intent? = null
            if (context == null) {
                Logger.error("Can't launch AgreementAcceptance; context is null")
            } else {
                intent = Intent(context, AgreementView::class.java)
                Logger.debug("Agreement state = %s", App.stateManager.state.toString())
                agreements?.let {
                    intent.putParcelableArrayListExtra(
                        "com.torvodor.app.ui.settings.AgreementAcceptance", agreements
                    )
                }
            }
            return intent
        }

        /**
         * Wraps a single agreement for help-menu display. The help_menu action is what onCreate
         * tests to set isFromHelpMenu, which keeps a privacy notice through filtering, registers a
         * BackStackListener and makes back finish the activity. The anchor extra is read again in
         * updateCurrentAgreement.
         */
        fun createHelpIntent(
            activity: Activity?, agreement: Agreement?, titleId: Int, anchor: String?
        ): Intent? {
            val agreements = arrayListOf(agreement)
            Logger.debug("Requesting help display of ${agreements.size} agreements")
            val intent = createBaseIntent(activity, agreements)
            if (intent != null) {
                intent.putExtra("alternate_title", titleId)
                intent.putExtra("anchor", anchor)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.action = "help_menu"
            }
            return intent
        }

        /**
         * Suspends until NextStageCoroutine.navigate finishes. coroutineScope makes that work a
         * child of the caller, so cancelling the activity's scope in onDestroy also cancels a
         * pending navigation.
         */
        suspend fun navigateToNextStage(
            activity: AgreementView,
            network: NetworkService?,
            activitySource: ActivitySource,
            intentLauncher: Provider<Intent>?
        ) {
            coroutineScope {
                NextStageCoroutine(activity, network, activitySource, intentLauncher).navigate()
            }
        }
    }

    /**
     * Backs coroutineContext, so the launch in onAcceptClicked runs on the main dispatcher;
     * cancelled in onDestroy.
     */
    private val coroutineScope = MainScope()

    final override val coroutineContext: CoroutineContext
        get() = coroutineScope.coroutineContext

    // Agreement Management
    private var hipaaAcceptance: PasswordResetModel<Long>? = null
    /**
     * Like hipaaAcceptance, this is filled in applyTheme and handed to
     * ConsentPolicy.showConsentIfNeeded in onCreate to decide whether the RWE entry stays in the
     * list; its get() value is read here only for logging.
     */
    private var rweAcceptance: PasswordResetModel<Long>? = null
    /**
     * Used for the signed-in test in showNextAgreement and passed on to the next stage and to
     * AcceptanceController.
     */
    private var network: NetworkService? = null

    // External Management
    private var session: Session? = null
    private var userPreferences: android.content.SharedPreferences? = null

    // Navigation
    private var onComplete: Provider<Intent>? = null
    /**
     * Supplies the intent launched when an updated agreement is already current, and the one given
     * to the next stage; applyTheme binds it to the same provider as onComplete.
     */
    private var intentLauncher: Provider<Intent>? = null
    private var versionResults: Provider<Map<Agreement, Int>>? = null
    private var triggerRepository: Provider<Map<Agreement, Int>>? = null
    /**
     * Locale string from app resources, set in applyTheme and forwarded to each
     * AcceptanceController.
     */
    private var appLocale: String? = null

    // Agreements that still need to be displayed
    private var agreements: ArrayList<Agreement>? = null

    // UI Layout
    private var containerId = R.id.agreement_accept_frameLayout
    /**
     * Every fragment added by showAgreementFragment goes onto the back stack under this one name.
     */
    private val backStackName = "agreementsBackStack"

    // Remodel Activity State
    private var isUpdate = false
    /**
     * Expected versions by list position, present only when the intent carried pending_versions;
     * onAcceptClicked compares entry i with the version of agreement i.
     */
    private var pendingVersions: ArrayList<Int>? = null
    private var currentAgreement: Agreement? = null
    /**
     * Once an agreement is shown, this points one past it, because showNextAgreement increments
     * before displaying. Example: after entries 0 and 1 are shown it is 2; back sets it to 0, and
     * finishOrShowPrevious raises it to 1 while entry 0 is visible again.
     */
    private var currentAgreementIndex = 0
    /**
     * Agreements shown minus back steps taken. Zero in finishOrShowPrevious means the first page
     * was left, which leads to onward navigation or exit instead of revealing a previous fragment.
     */
    private var navigationDepth = 0
    private var isFromHelpMenu = false
    /**
     * Read from the launch intent in onCreate; its ordinal picks the destination in
     * finishOrShowPrevious, and it is forwarded to the next stage.
     */
    private var activitySource: ActivitySource = ActivitySource.NONE

    // Agreement Display
    private var currentFragmentTag: String? = null
    /**
     * Re-read from the intent on each updateCurrentAgreement call and passed to
     * AcceptanceController; null when the extra is absent.
     */
    private var anchor: String? = null
    /**
     * Built in update mode when an agreement's version differs from the pending one; dismissed in
     * onDestroy.
     */
    private var updateDialog: AlertDialog? = null
    private var permissionResult: Provider<Boolean>? = null

    /**
     * Launches the intentLauncher intent as a new task that clears the current one, so this screen
     * does not stay beneath it.
     */
    private val startActionWhenDialogDismissed: () -> Unit = {
        val intent = intentLauncher?.get()
        intent?.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
    }

    /**
     * Order matters: intent flags are read first, then the list is filtered, then
     * updateCurrentAgreement sets the tag and title for index 0, and finally onAcceptClicked shows
     * that entry.
     */
    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Logger.debug("Starting AgreementView")
        setContentView(R.layout.agreement_accept)
        isFromHelpMenu = intent.action == "help_menu"

        // Update mode depends only on whether pending_versions is present, not on its contents.
        isUpdate = intent.hasExtra("pending_versions")

        if (isUpdate) {
            pendingVersions = intent.getIntegerArrayListExtra("pending_versions")
        }
        // Outside update mode, back navigation is enabled at once. In update mode it is enabled
        // only for terms, privacy or HIPAA opened from the help menu, and only when an agreement
        // is already current.
        if (!isUpdate) {
            enableBackNavigation()
        } else {
            if (currentAgreement != null) {
                val type = currentAgreement!!.type
                if (isFromHelpMenu &&
                    (type == AgreementType.TERMS_OF_USE ||
                            type == AgreementType.PRIVACY_NOTICE ||
                            type == AgreementType.HIPAA)) {
                    enableBackNavigation()
                }
            }
        }

        val intent = intent
        if (intent != null) {
            agreements = intent.getParcelableArrayListExtra("com.torvodor.app.ui.settings.AgreementAcceptance")
            Logger.debug("Extra contains ${agreements} agreements for state ${App.stateManager.state.name}")

            val state = App.stateManager.state
            // The list is trimmed only in HOME or LOGIN state; in any other state every passed
            // agreement is shown.
            if (state == AppState.HOME || state == AppState.LOGIN) {
                Logger.debug("Updating ${agreements?.size} agreements for ${App.stateManager.state}")
                val displayHipaa = ConsentPolicy.showConsentIfNeeded("HIPAA", hipaaAcceptance, ConsentDocuments.DEFAULT, ConsentOption.HipaaAuth)
                val displayRwe = ConsentPolicy.showConsentIfNeeded("RWE", rweAcceptance, ConsentDocuments.DEFAULT, ConsentOption.RWEOptionalConfig)

                Logger.debug("Displaying RWE $displayRwe, HIPAA $displayHipaa")
                // An entry stays if any clause holds: HIPAA or RWE when its consent check says to
                // show it, any other type not yet accepted, or a privacy notice opened from the
                // help menu even if already accepted. Example: accepted terms, an unaccepted
                // privacy notice and RWE with displayRwe false leave only the privacy notice.
                agreements = agreements?.let { list ->
                    val updatedAgreements = ArrayList(list.filter { toAdd ->
                        (toAdd.type == AgreementType.HIPAA && displayHipaa) ||
                                (toAdd.type == AgreementType.RWE && displayRwe) ||
                                (toAdd.type != AgreementType.RWE && toAdd.type != AgreementType.HIPAA &&
                                        !toAdd.isAccepted(applicationContext)) ||
                                (toAdd.type == AgreementType.PRIVACY_NOTICE && intent.action.equals("help_menu", false))
                    })
                    Logger.debug("After extracting unused agreements we have ${updatedAgreements.size} to display")
                    updatedAgreements
                }
            }

            agreements?.forEach { agreement ->
                when (agreement.type) {
                    AgreementType.HIPAA -> Logger.debug("Agreement ${agreement.type} Accepted = ${hipaaAcceptance?.get()}")
                    AgreementType.RWE -> Logger.debug("Agreement ${agreement.type} Accepted = ${rweAcceptance?.get()}")
                    else -> Logger.debug("Agreement ${agreement.type}, Accepted = ${agreement.isAccepted(applicationContext)}")
                }
            }
            Logger.debug("Working on ${agreements?.size} agreements")
            activitySource = ActivitySource.fromIntent(intent)
        }

        if (isFromHelpMenu) {
            // Only help-menu sessions listen for back stack changes.
            supportFragmentManager.addOnBackStackChangedListener(BackStackListener(this))
        }

        // Sets currentAgreement, the fragment tag and the title for index 0 before
        // onAcceptClicked, whose showNextAgreement looks fragments up by that tag.
        updateCurrentAgreement()

        onAcceptClicked()
    }

    /**
     * Drives the queue. It runs once from onCreate and again on each next action, and the index
     * decides whether another agreement is shown or the screen moves on.
     */
    final override fun onAcceptClicked() {
        Logger.debug("Current agreement index ${currentAgreementIndex} of ${agreements?.size ?: -1} ")

        // Null when the index is outside the list; its version is compared with pendingVersions
        // below.
        val debugAgreement = agreements?.let {
            if (currentAgreementIndex.isValidIndex(it)) it[currentAgreementIndex] else null
        }
        if (agreements != null && currentAgreementIndex < agreements!!.size) {
            Logger.debug("Agreement = ${agreements?.get(currentAgreementIndex)?.type} (${agreements?.get(currentAgreementIndex)?.getVersion(this)})")
        }

        val debugVersion = debugAgreement?.getVersion(this)
        val debugHasVersions = currentAgreementIndex.isValidIndex(pendingVersions)

        // The update branch runs only while pendingVersions has an entry for this index; past its
        // end the regular branch takes over and ends the flow.
        if (isUpdate && debugHasVersions) {
            Logger.info("Showing updated agreement at $currentAgreementIndex")
            // If this agreement already has the pending version, the onward intent starts as a new
            // task instead of showing it. Otherwise a dialog is built from the agreement's title
            // and body, and the agreement is shown.
            if (debugVersion == pendingVersions?.get(currentAgreementIndex)) {
                startActionWhenDialogDismissed()
            } else {
                updateDialog = AlertDialogs.createAlertDialog(
                    this,
                    debugAgreement?.let { getString(it.title) }, debugAgreement?.let { getString(it.bodyRes) },
                    0, DialogUtils.DialogButton
                ).buildAlertDialog()
                updateCurrentAgreement()
                showNextAgreement()
            }
        } else {
            // A valid index shows the next agreement; an invalid one, such as 3 for a three-item
            // list, means the queue is done.
            val agreementExists = currentAgreementIndex.isValidIndex(agreements)
            agreementExists.softAssert("Found agreement for index $currentAgreementIndex")

            if (agreementExists) {
                Logger.info("Showing next agreement at $currentAgreementIndex")
                updateCurrentAgreement()
                showNextAgreement()
            } else {
                Logger.debug("No more agreements to show, navigate to next screen")
                // Agreements are marked as no longer pending first. Navigation then runs in this
                // activity's scope, so it is cancelled if the activity is destroyed before it
                // completes.
                setAgreementsPending(this, false)

                launch {
                    navigateToNextStage(this@AgreementView, network, activitySource, intentLauncher)
                }
            }
        }
    }

    /**
     * Called from back handling after navigationDepth has already dropped.
     */
    private fun finishOrShowPrevious(currentFragment: AgreementFragment?) {
        // on last page of agreements, launch NextStage and exit
        if (navigationDepth == 0) {
            // In update mode, backing out of the first agreement sends the user to the home screen
            // and ends the process with exitProcess(0), so nothing after this block runs.
            if (isUpdate) {
                // declining an updated agreement closes the app
                val homeIntent = Intent(Intent.ACTION_MAIN)
                homeIntent.addCategory(Intent.CATEGORY_HOME)
                homeIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                CoroutineLauncher.startActivity(homeIntent, this@AgreementView)
                finishAffinity()
                finish()
                Logger.error("Killing the app because the user is not accepting updated agreements.")
                exitProcess(0)
            }

            val uri = "is on the last page & is not an update; activitySource=$activitySource"
            Logger.tag("AGREEMENTS").info(uri)

            // branches follow the ordinal of the activity source
            val i: Intent? = when (activitySource.ordinal) {
                // Ordinals 10 and 11 reset the app state to NONE before AccountBenefitsActivity;
                // 10 always reports SETTINGS_LIST_ACTIVITY as the source, while 11 passes its own.
                10 -> {
                    App.stateManager.setState(AppState.NONE)
                    AccountBenefitsActivity.createIntent(this@AgreementView, ActivitySource.SETTINGS_LIST_ACTIVITY)
                }
                11 -> {
                    App.stateManager.setState(AppState.NONE)
                    AccountBenefitsActivity.createIntent(this@AgreementView, activitySource)
                }
                // For ordinal 7, backing out of HIPAA leads to the HIPAA benefits intent; any
                // other agreement gives no intent, so the activity just finishes.
                7 -> {
                    if (currentAgreement?.type == AgreementType.HIPAA) {
                        AccountBenefitsActivity.createHipaaIntent(this@AgreementView, false)
                    } else {
                        null
                    }
                }
                9 -> CountrySelectionActivity.createIntent(this@AgreementView, ActivitySource.APP_TOUR_ACTIVITY)
                // Ordinals 4 and 5 reset the state change reason and open login with
                // APP_TOUR_ACTIVITY as the source.
                4, 5 -> {
                    Logger.debug("AgreementView will go to AccountLoginActivity -- activitySource=$activitySource")
                    App.stateManager.updateSource(StateChangeReason.UNKNOWN)
                    NavigationUtils.createStartIntent(this, null)
                    AccountLoginActivity.createIntent(this, R.string.normal_user_login_text, ActivitySource.APP_TOUR_ACTIVITY)
                }
                // Ordinal 0 builds the start intent from onComplete; unlisted ordinals give null.
                0 -> NavigationUtils.createStartIntent(this, onComplete)
                else -> null
            }

            var launchedIntent = false
            // When an intent exists, this activity stays alive beneath the new screen.
            if (i != null) {
                CoroutineLauncher.startActivity(i, this@AgreementView)
                launchedIntent = true
            }

            // only end the activity if an intent is not launched
            if (!launchedIntent) {
                finish()
            }
        } else {
            // not on last page of agreements, show the previous page
            AgreementHelper.logAgreement(null, "is NOT on the last page; showing previous agreement")
            // Hides rather than removes the fragment, so it stays added and showAgreementFragment
            // can show it again by tag.
            if (currentFragment != null) {
                supportFragmentManager.beginTransaction()
                    .hide(currentFragment).commitNow()
            }
            setActionBarTitle(currentAgreementIndex)

            // After onBackPressed subtracted two, the index names the previous agreement, whose
            // fragment is found by its type key and whose WebView is made visible.
            val index = currentAgreementIndex
            if (index.isValidIndex(agreements)) {
                val webView =
                    (supportFragmentManager.findFragmentByTag(agreements?.get(index)?.type?.key) as AgreementFragment).getAgreementWebView()
                // Reveal content view of previous fragment
                webView?.visibility = View.VISIBLE
            }
            // Restores the one-past rule, so the next accept moves on from the revealed agreement.
            currentAgreementIndex++

            AgreementHelper.logAgreement(null, "currentAgreementIndex=$currentAgreementIndex")
        }
    }

    /**
     * Syncs currentAgreement with the index, then the fragment tag and action bar title. An
     * out-of-range index, such as -1, keeps the previous agreement. A HIPAA agreement in update
     * mode keeps the previous tag and title.
     */
    private fun updateCurrentAgreement() {
        val index = currentAgreementIndex
        // If the list exists but the index is out of range, currentAgreement keeps its previous
        // value.
        val agreement = agreements?.let {
            if (index.isValidIndex(it)) {
                it[index]
            } else {
                null
            }
        }

        anchor = intent?.getStringExtra("anchor")

        if (agreement != null) {
            currentAgreement = agreement
        } else if (agreements != null && currentAgreementIndex.isValidIndex(agreements)) {
            currentAgreement = agreements?.get(currentAgreementIndex)
        }

        if (!AgreementHelper.isHipaaAgreement(currentAgreement) || !isUpdate) {
            currentFragmentTag = currentAgreement?.type?.key

            currentAgreement?.title?.let {
                supportActionBar?.setTitle(it)
            }
        }
    }

    /**
     * An out-of-range index leaves the title unchanged; a null title falls back to 0.
     */
    private fun setActionBarTitle(index: Int) {
        if (index.isValidIndex(agreements)) {
            supportActionBar?.setTitle(agreements?.get(index)?.title ?: 0)
        }
    }

    /**
     * Moves both counters forward before showing, so the agreement displayed is currentAgreement
     * at index minus one, and the log reports the advanced index.
     */
    private fun showNextAgreement() {
        currentAgreementIndex++
        navigationDepth++
        val canSwipeBack = (currentAgreement?.type == AgreementType.RWE) ||
                (!isFromHelpMenu && currentAgreement?.type == AgreementType.HIPAA) ||
                (!isFromHelpMenu && (currentAgreement?.type == AgreementType.TERMS_OF_USE && App.stateManager.needsTermsRefresh() || network?.isSignedIn() == true))

        // True for RWE always. Outside the help menu, it is also true for HIPAA, for terms of use
        // while a terms refresh is needed, or whenever the network reports signed in, whatever the
        // type. Because && binds tighter than ||, the signed-in test stands alone. In those cases
        // back navigation is cleared.
        if (canSwipeBack) {
            clearBackNavigation()
        }

        // HIPAA gets its own fragment class and all other types share the regular one; the new
        // instance goes unused if a fragment under the current tag is already added.
        if (AgreementHelper.isHipaaAgreement(currentAgreement)) {
            Logger.info("Showing HIPAA agreement at index $currentAgreementIndex")
            showAgreementFragment(AgreementHipaaFragment())
        } else {
            Logger.info("Showing nonHIPAA agreement at index $currentAgreementIndex")
            showAgreementFragment(AgreementRegularFragment())
        }
    }

    /**
     * A fragment already added under the current tag is shown again synchronously. Otherwise the
     * new one is added to the container, tagged with the agreement type key, and pushed onto the
     * shared back stack with no animations. The add uses commit, so it runs later rather than at
     * once.
     */
    private fun showAgreementFragment(frag: AgreementFragment) {
        val f = supportFragmentManager.findFragmentByTag(currentFragmentTag)
        if (f != null && f.isAdded) {
            supportFragmentManager.beginTransaction().show(f).commitNow()
        } else {
            frag.arguments = null
            supportFragmentManager.beginTransaction()
                .setCustomAnimations(0, 0, 0, 0)
                .add(containerId, frag, currentFragmentTag)
                .addToBackStack(backStackName)
                .setReorderingAllowed(true)
                .commit()
        }
    }

    final override fun onBackPressed() {
        AgreementHelper.logAgreement(null, "AgreementView.onBackPressed()")

        // Coming from country selection, each back press calls revert on the current agreement
        // before anything else.
        if (activitySource == ActivitySource.COUNTRY_SELECTION_ACTIVITY) {
            currentAgreement?.revert(this)
        }

        // The depth drops on every back press, including for RWE, where nothing else happens. A
        // step back in the WebView's history restores it.
        navigationDepth--

        val currentFragment = supportFragmentManager.findFragmentByTag(currentFragmentTag) as? AgreementFragment

        // The WebView's own history is tried before moving between agreements.
        val webView = currentFragment?.getAgreementWebView()

        var backStackChanged = false
        // For RWE, nothing happens after the depth decrement.
        if (currentAgreement?.type != AgreementType.RWE) {
            // Check the WebView
            AgreementHelper.logAgreement(null, "webView null? ${webView == null}")
            if (webView != null) {
                // Going back inside the document increments the depth again, so page moves within
                // one agreement leave the counters unchanged.
                if (webView.canGoBack()) {
                    AgreementHelper.logAgreement(null, "can go back in webView")
                    backStackChanged = true
                    navigationDepth++
                    webView.goBack()
                } else {
                    AgreementHelper.logAgreement(null, "can NOT go back in webView")
                    backStackChanged = true
                    // From the help menu there is no queue to walk back through, so the activity
                    // ends.
                    if (isFromHelpMenu) {
                        AgreementHelper.logAgreement(null, "isFromHelpMenu - finishing activity")
                        finish()
                    } else {
                        AgreementHelper.logAgreement(null, "going back to the previous agreement, or closing the app")
                        AgreementHelper.logAgreement(null, "currentAgreementIndex=$currentAgreementIndex")
                        // Subtracting two turns the one-past index into the previous agreement's
                        // index. From the first page it becomes -1 while the depth reaches 0, so
                        // finishOrShowPrevious takes its exit path.
                        currentAgreementIndex -= 2
                        AgreementHelper.logAgreement(null, "currentAgreementIndex=$currentAgreementIndex")

                        setActionBarTitle(currentAgreementIndex)
                        updateCurrentAgreement()
                        finishOrShowPrevious(currentFragment)
                    }
                }
            }

            // there is no webview to go back in
            if (!backStackChanged) {
                // Here the index is not moved before finishOrShowPrevious.
                finishOrShowPrevious(currentFragment)
            }
        }
    }

    /**
     * Takes this screen's dependencies from the component, which is cast to AppComponentImpl. Most
     * values are fetched at once with get(); those stored as providers are resolved when used.
     * onComplete and intentLauncher share one provider.
     */
    final override fun applyTheme(component: ActivityComponent) {
        val appComponent = component as AppComponentImpl

        userPreferences = appComponent.userPreferencesProvider.get()
        agreementRepository = appComponent.sessionProvider.get()
        pendingSyncCount = appComponent.pendingSyncCountProvider.get()
        pendingScanCount = appComponent.pendingScanCountProvider.get()
        lastAgreementCheckTime = appComponent.lastAgreementCheckTimeProvider.get()
        penScanIntent = appComponent.intentLauncherProvider
        triggerRepository = appComponent.versionResultsProvider
        glucoseUnit = appComponent.glucoseUnitProvider
        sensorStatus = appComponent.sensorStatusProvider.get()
        val alarmManager: AlarmManager = appComponent.alarmManagerProvider.get()
        analytics = appComponent.analyticsProvider.get()
        penScanManager = appComponent.penScanManagerProvider.get()
        foregroundService = appComponent.foregroundServiceProvider.get()
        hipaaAcceptance = appComponent.hipaaAcceptanceProvider.get()
        rweAcceptance = appComponent.rweAcceptanceProvider.get()
        network = appComponent.networkProvider.get()
        session = appComponent.sessionProvider.get()
        onComplete = appComponent.intentLauncherProvider
        intentLauncher = appComponent.intentLauncherProvider
        versionResults = appComponent.versionResultsProvider
        val token: String = appComponent.tokenProvider.get()

        appLocale = appComponent.appProvider.get().getString(R.string.appLocale)
        permissionResult = appComponent.permissionResultProvider
    }

    // Callbacks from AgreementFragments
    final override fun createAcceptanceController(
        acceptButton: CheckBox?,
        agreementWebView: TextView?,
        scrollDownButton: RadioGroup?,
        optionsMenu: RadioButton?,
        dialog: WebView?,
        fragment: AgreementFragment.OnNextClickedListener?
    ): AcceptanceController {
        val agreementVersion: Int? = 0
        Logger.tag("AGREEMENTS").info("agreementVersion=${agreementVersion ?: ""}")

        // Passes the current index, agreement, anchor, dialog and update state by value, so later
        // changes to these fields are not seen by a controller already built.
        return AcceptanceController(
            this@AgreementView, dialog, acceptButton, agreementWebView, scrollDownButton, optionsMenu,
            currentAgreementIndex, currentAgreement, session, network, appLocale,
            anchor, updateDialog, isUpdate, pendingVersions, intentLauncher, this@AgreementView, fragment, activitySource
        )
    }

    final override fun onDestroy() {
        updateDialog?.let {
            DialogUtils.dismissSafely(it, "AgreementView Update Required Dialog")
        }

        // Cancelled before super.onDestroy, so a next-stage navigation still in progress stops
        // along with the activity.
        cancel("AgreementView destroyed; cancelling coroutine scope")

        super.onDestroy()
    }
}
