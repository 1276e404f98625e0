/*
 * Hosts the insulin pen screens in a navigation host fragment, and onCreate picks its navigation
 * graph from the launch extras: note editing, pen selection update, consent, or the plain pen
 * list. Fragments drive the activity through the InsulinPenHost methods and its public fields.
 * They set up the toolbar, register a scan-result listener, and end the screen with saved scan
 * results or a note returned to the caller. The homeOnBack flag is shared by onCreate,
 * setupToolbar and onBackPressed, and decides whether back launches the home screen or takes the
 * default path.
 */
package com.torvodor.app.ui.insulinpens

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedDispatcher
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.navigation.NavController
import com.freestylelibre.app.es.R
import com.freestylelibre.penabstractionservice.nfc.results.PenScanResults
import com.torvodor.app.database.NoteEntity
import com.torvodor.app.network.NetworkService
import com.torvodor.app.ui.HomeActivity
import com.torvodor.app.ui.common.PenSyncFlags
import com.torvodor.app.ui.insulinpens.agreements.IPAgreementFragment
import com.torvodor.app.ui.insulinpens.scan.IPScanFragment
import com.torvodor.app.ui.insulinpens.selection.insulin.type.IPInsulinTypeSelectionFragment
import javax.inject.Inject
import unnamed.AppComponent
import unnamed.AppPreferences
import com.torvodor.app.ui.common.BaseActivity
import unnamed.ClickHandler
import unnamed.CoroutineLauncher
import unnamed.DrawerActivity
import unnamed.EditFlow
import unnamed.IndexedClickListener
import unnamed.InsulinPenHost
import unnamed.ResetCallbackHolder
import unnamed.ScreenType
import unnamed.TokenProvider
import unnamed.ValueProvider
import unnamed.createIntent
import unnamed.saveScanResults

class InsulinPenListActivity : DrawerActivity(), InsulinPenHost {

    companion object {

        /**
         * Acts only on an InsulinPenListActivity, hiding both the AppCompat and the framework
         * action bar; null or any other activity is ignored.
         */
        fun hideActionBars(activity: BaseActivity?) {
            if (activity is InsulinPenListActivity) {
                activity.also {
                    it.supportActionBar?.hide()
                    it.actionBar?.hide()
                }
            }
        }

        /**
         * A null activity gives a null intent; otherwise the intent carries EXTRA_SHOW_CONSENT,
         * which onCreate turns into the consent graph and sets isConsentFlow.
         */
        fun createConsentIntent(activity: Activity?): Intent? {
            return if (activity != null) {
                return Intent(activity, InsulinPenListActivity::class.java)
                    .apply {
                        putExtra("EXTRA_SHOW_CONSENT", true)
                    }
            } else {
                null
            }
        }
    }

    override val backPressedDispatcher: OnBackPressedDispatcher = onBackPressedDispatcher
    /**
     * onBackPressed looks up the same host by its literal id, so both places must name the same
     * fragment.
     */
    val navHostId: Int = R.id.nav_host_fragment_insulin_pen_list
    override val layoutResId: Int = R.layout.activity_insulin_pen_list
    override val navigationItemId: Int = R.id.navigation_item_insulin_pens
    override val screenType: ScreenType = ScreenType.INSULIN_PEN_LIST_ACTIVITY

    @Inject
    override lateinit var networkService: NetworkService

    @Inject
    override lateinit var intentProvider: ResetCallbackHolder<Intent>

    var note: NoteEntity? = null

    /** Set when the screen was opened for the pen data-sharing consent. */
    var isConsentFlow: Boolean = false

    /** Whether the toolbar shows a back arrow (setupToolbar). */
    var isBackButton: Boolean = false

    var scanResultListener: ((PenScanResults) -> Unit)? = null
    /**
     * onBackPressed hands this to handleScanResults when the insulin type selection fragment is
     * showing.
     */
    var scanResults: PenScanResults? = null
    /**
     * When true, back presses launch the home screen; onCreate clears it for note editing and
     * setupToolbar overwrites it.
     */
    private var homeOnBack: Boolean = true

    override fun inject(component: AppComponent?) {
        component?.inject(this)
    }

    /**
     * Extras are tested in a fixed order: note editing, pen selection, consent, then the default
     * list. An intent carrying both EDIT_NOTES and EXTRA_SHOW_CONSENT therefore opens the edit
     * graph. In every branch, a missing nav host fragment leaves the graph unset.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_insulin_pen_list)

        // Pick the navigation graph from the launch extras.
        if (intent.getBooleanExtra("com.freestylelibre.app.es.extras.EDIT_NOTES", false)) {
            // handleScanResults reads NOTES_EVENTS back later to keep pendingPenSync false.
            AppPreferences.setEditFlow(this, TokenProvider.EditFlow.NOTES_EVENTS)
            val noteEntity = intent.extras?.getParcelable<NoteEntity>("com.freestylelibre.app.es.extras.NOTE")
            homeOnBack = false
            val args = bundleOf(
                "com.freestylelibre.app.es.extras.EDIT_NOTES" to true,
                "com.freestylelibre.app.es.extras.NOTE" to noteEntity
            )
            supportFragmentManager.findFragmentById(navHostId)?.let {
                CoroutineLauncher.findNavController(it).setGraph(R.navigation.nav_graph_insulin_edit, args)
            }
        } else if (intent.getBooleanExtra("EXTRA_UPDATE_PEN_SELECTION", false)) {
            AppPreferences.setEditFlow(this, TokenProvider.EditFlow.PEN_SELECTION)
            // The whole launch extras bundle becomes the graph arguments; with no extras, no graph
            // is set.
            intent.extras?.let { extras ->
                supportFragmentManager.findFragmentById(navHostId)?.let {
                    CoroutineLauncher.findNavController(it).setGraph(R.navigation.nav_graph_insulin_edit, extras)
                }
            }
        } else if (intent.getBooleanExtra("EXTRA_SHOW_CONSENT", false)) {
            isConsentFlow = true
            // When defaultArgs is null, the graph is set without arguments.
            val args: Bundle? = IPAgreementFragment.defaultArgs
            supportFragmentManager.findFragmentById(navHostId)?.let {
                val navController = CoroutineLauncher.findNavController(it)
                if (args != null) {
                    navController.setGraph(R.navigation.nav_graph_novo_agreement, args)
                } else {
                    navController.setGraph(R.navigation.nav_graph_novo_agreement)
                }
            }
        } else {
            supportFragmentManager.findFragmentById(navHostId)?.let {
                CoroutineLauncher.findNavController(it).setGraph(R.navigation.nav_graph_insulin_pen_list)
            }
        }
    }

    /**
     * Sync and progress changes have no effect on this screen.
     */
    override fun onSyncChanged(loading: Boolean) {
    }

    override fun onProgressChanged(visible: Boolean) {
    }

    /**
     * Example: isBack true shows ic_android_back, wires a ClickHandler over navController and sets
     * homeOnBack false, so back uses the default behaviour. isBack false uses getNavigationIconRes
     * and an IndexedClickListener on this activity, and sets homeOnBack true.
     */
    fun setupToolbar(isBack: Boolean, @StringRes title: Int, navController: NavController) {
        isBackButton = isBack

        supportActionBar?.show()
        actionBar?.show()
        setTitle(getString(title))

        homeOnBack = !isBack

        val icon: Int
        val clickListener: View.OnClickListener

        if (isBack) {
            icon = R.drawable.ic_android_back
            clickListener = ClickHandler(7, navController)
        } else {
            icon = getNavigationIconRes()
            clickListener = IndexedClickListener(9, this)
        }

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(icon)
        // The same listener goes on the whole toolbar and on its navigation icon, so a tap
        // anywhere on the toolbar acts like the icon; if no toolbar view is found, no listener is
        // set.
        findViewById<Toolbar>(R.id.toolbar_actionbar)?.also { toolbar ->
            toolbar.setOnClickListener(clickListener)
            toolbar.setNavigationOnClickListener(clickListener)
        }
    }

    /**
     * Saves the results, which may be null, sets the shared pending-sync flag from the stored edit
     * flow, and then always finishes the activity.
     */
    fun handleScanResults(scanResults: PenScanResults?) {
        AppPreferences.saveScanResults(this, scanResults)
        // Pen sync stays pending unless the flow came from note editing.
        PenSyncFlags.pendingPenSync = when (TokenProvider.getEditFlow(this)) {
            TokenProvider.EditFlow.NOTES_EVENTS -> false
            else -> true
        }
        finish()
    }

    fun returnNoteResult(note: NoteEntity?) {
        // The note goes back under the NOTE extra key with result code 100 before the activity
        // finishes.
        val intent = Intent(this, InsulinPenListActivity::class.java)
            .putExtra("com.freestylelibre.app.es.extras.NOTE", note)
        setResult(100, intent)
        finish()
    }

    /**
     * Sets the title on the fragment's own activity; returns null when the fragment has no
     * activity and Unit otherwise.
     */
    override fun setScanFragmentTitle(title: Int, fragment: IPScanFragment): Unit? {
        return fragment.activity?.run { setTitle(getString(title)) }
    }

    /**
     * Only one listener is kept; a new registration replaces the previous one.
     */
    override fun registerScanResultListener(listener: (PenScanResults) -> Unit) {
        scanResultListener = listener
    }

    override fun onBackPressed() {
        // Checks the first child fragment of the nav host. On insulin type selection, back saves
        // scanResults and finishes through handleScanResults. Anywhere else, homeOnBack chooses
        // between launching home and the default back behaviour.
        val currentFragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment_insulin_pen_list)
            ?.childFragmentManager?.fragments?.get(0) as Any
        when (currentFragment) {
            is IPInsulinTypeSelectionFragment -> {
                handleScanResults(scanResults)
            }
            else -> {
                if (homeOnBack) {
                    val intent = HomeActivity.createIntent(this)
                    CoroutineLauncher.launchIntent(intent, this, 2)
                } else {
                    super.onBackPressed()
                }
            }
        }
    }
}
