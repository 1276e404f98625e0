/*
 * Walks the insulin pen features end to end under Robolectric: home's drawer, the benefits screen,
 * the setup wizard, NFC tag reads, the pen list and its settings, a note's pen dose, and the
 * consent flow. setUp resets the static start flags, empties the pen and dose tables, enables
 * synchronous work and an NFC adapter, connects the services and registers a new account. The
 * helpers build on each other. toScanStep drives the wizard to its scan step, tagPen dispatches a
 * built pen tag, and setUpPen carries the wizard on to the completed step, leaving one pen with
 * two doses stored. Most waits go through await, which idles the main looper until a condition
 * yields a value.
 */
package com.torvodor.app.ui.insulinpens

import com.j256.ormlite.table.TableUtils
import com.torvodor.app.database.pas.PenDoseEntity
import com.torvodor.app.database.pas.PenEntity
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.freestylelibre.app.es.R
import com.google.android.material.navigation.NavigationView
import com.novonordisk.digitalhealth.novopen.sdk.nfc.PenTagImage
import com.torvodor.app.core.App
import com.torvodor.app.database.AppDatabaseImpl
import com.torvodor.app.network.NumeraWebApi
import com.torvodor.app.ui.HomeActivity
import com.torvodor.app.ui.insulinpens.agreements.IPAgreementFragment
import com.torvodor.app.ui.notes.NotesEntryActivity
import com.torvodor.app.ui.insulinpens.penlist.IPListFragment
import com.torvodor.app.ui.insulinpens.penlist.settings.IPContactNovoPenSupportFragment
import com.torvodor.app.ui.insulinpens.penlist.settings.IPSettingsFragment
import com.torvodor.app.ui.insulinpens.penlist.settings.IPSettingsHelpFragment
import com.torvodor.app.ui.insulinpens.penlist.settings.insulin.IPSettingsInsulinFragment
import com.torvodor.app.ui.insulinpens.scan.IPScanFragment
import com.torvodor.app.ui.insulinpens.scanresult.IPScanResultFragment
import com.torvodor.app.ui.insulinpens.selection.color.IPColorSelectionFragment
import com.torvodor.app.ui.insulinpens.selection.insulin.brand.IPInsulinBrandSelectionFragment
import com.torvodor.app.ui.insulinpens.selection.insulin.type.IPInsulinTypeSelectionFragment
import com.torvodor.app.ui.insulinpens.selection.pen.IPSelectionFragment
import com.torvodor.app.ui.insulinpens.setupcomplete.IPSetupCompleteFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.joda.time.DateTime
import org.joda.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNfcAdapter
import testsupport.LoadingWebViewShadow
import testsupport.StandIns
import testsupport.SynchronousWork
import testsupport.StartPath
import testsupport.VisibleTexts
import unnamed.AgreementType
import unnamed.ConfigKey
import unnamed.IPBottomSheetDialogFragment

@RunWith(RobolectricTestRunner::class)
class InsulinPenJobsTest {
    private val app get() = RuntimeEnvironment.getApplication() as App
    /**
     * A new address for each test instance, so the account registered in setUp and the consent
     * call looked up in the last case belong to this test only.
     */
    private val email = "pen${System.nanoTime()}@example.com"
    // App.dataStore and the SDK keep pens (by serial, by system id) for the process: one pen a test
    private val systemId = System.nanoTime()
    /**
     * The serial is PN plus the last eight digits of systemId, zero-padded: a remainder of 4567
     * gives PN00004567.
     */
    private val serial = "PN" + (systemId % 100_000_000).toString().padStart(8, '0')

    @Before
    fun setUp() {
        App.pendingStart = false // a new process: these statics outlive earlier tests
        App.nfcScanActive = false
        // After this, the pen and dose counts asserted below count only this test's rows.
        App.penRepository!!.doseDao.connectionSource.let { db -> // and no pens set up yet
            TableUtils.clearTable(db, PenDoseEntity::class.java); TableUtils.clearTable(db, PenEntity::class.java)
        }
        SynchronousWork.start(app)
        // All three NFC settings are made so that NfcAdapter.getDefaultAdapter returns an enabled
        // adapter, which tagPen dispatches through.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        ShadowNfcAdapter.setNfcHardwareExists(true)
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true)
        StandIns.connect(app)
        // blockingGet makes the account exist before any screen opens. Dispatchers.Unconfined runs
        // the coroutine on the calling thread until its first suspension.
        App.appComponent.networkServiceProvider.get().register(
            CoroutineScope(Dispatchers.Unconfined), null, "Ann", "Lee", null, null, "Passw0rd1",
            email, LocalDate(1980, 1, 1), "DE", true, true
        ).blockingGet()
    }

    /** Runs the main looper (and the real IO threads) until [get] gives something. */
    private fun <T> await(what: String, get: () -> T?): T {
        // The condition is read after each idle and before the deadline check, so a value that
        // arrives in the last round is still taken. Past 10 s, check throws IllegalStateException
        // naming what was awaited.
        val end = System.currentTimeMillis() + 10000
        while (true) {
            StartPath.idle()
            get()?.let { return it }
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(20)
        }
    }

    private inline fun <reified A : Activity> start(intent: Intent): ActivityController<A> {
        assertEquals(A::class.java.name, intent.component!!.className)
        // setup runs create, start, post-create, resume and visible. The idle after it lets posted
        // work and navigation settle before the caller looks.
        return Robolectric.buildActivity(A::class.java, intent).setup().also { StartPath.idle() }
    }

    private fun startHome() = start<HomeActivity>(StartPath.firstScreen())

    /** The pens item of the home's navigation drawer; the screen it starts. */
    private fun openPensFromDrawer(home: ActivityController<HomeActivity>): Intent {
        // single throws unless exactly one NavigationView is in the window's view tree.
        val drawer = views(home.get().window.decorView).filterIsInstance<NavigationView>().single()
        assertTrue(drawer.menu.performIdentifierAction(R.id.navigation_item_insulin_pens, 0))
        return StartPath.awaitStarted(home.get())
    }

    private fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /** A pen tag held to the phone: reader mode hands it to the resumed screen. */
    private fun tagPen(vararg doses: IntArray, model: Int = PenTagImage.MODEL_6) {
        // The tag carries this test's systemId, serial and blue colour, with MODEL_6 unless model
        // is given. Each IntArray is one dose, whose last element holds status bits, as the
        // scan-step test's 0b11 shows.
        val image = PenTagImage.image(model, PenTagImage.COLOR_BLUE, systemId, serial, 0x12, 1, 100_000L, arrayOf(*doses))
        shadowOf(NfcAdapter.getDefaultAdapter(app)).dispatchTagDiscovered(StandIns.penTag(image))
    }

    private fun step(wizard: AppCompatActivity, host: Int = R.id.nav_host_fragment_insulin_pen_wizard): Fragment? =
        wizard.supportFragmentManager.findFragmentById(host)?.childFragmentManager?.primaryNavigationFragment

    private inline fun <reified F : Fragment> awaitStep(wizard: AppCompatActivity, host: Int = R.id.nav_host_fragment_insulin_pen_wizard): F =
        await(F::class.java.simpleName) { step(wizard, host) as? F }

    private fun clickRow(root: View, list: Int, position: Int = 0) {
        val rows = root.findViewById<RecyclerView>(list)
        // A row's view holder exists only after the RecyclerView has laid out, so it is awaited
        // before the click.
        await("row $position") { rows.findViewHolderForAdapterPosition(position) }.itemView.performClick()
    }

    /**
     * performClick returns true only when a click listener ran, so the assertion also proves the
     * view is wired.
     */
    private fun click(root: View, id: Int) = assertTrue(root.findViewById<View>(id).performClick())

    /** Home, drawer, benefits, get started: the wizard's intent. */
    private fun wizardFromHome(home: ActivityController<HomeActivity>): Intent {
        val benefits = start<InsulinPenBenefitsActivity>(openPensFromDrawer(home))
        assertEquals(3, benefits.get().findViewById<android.widget.ListView>(R.id.insulinPenBenefits_listView).adapter.count)
        click(benefits.get().window.decorView, R.id.insulinPenBenefits_button_getStarted)
        // The benefits screen starts the wizard, so the wizard's intent is the next one in that
        // screen's queue.
        return shadowOf(benefits.get()).nextStartedActivity
    }

    /** The wizard from home, the model and colour picked: at the scan step. */
    private fun toScanStep(home: ActivityController<HomeActivity>): ActivityController<InsulinPenWizardActivity> {
        val wizard = start<InsulinPenWizardActivity>(wizardFromHome(home))
        val select = awaitStep<IPSelectionFragment>(wizard.get()).requireView()
        clickRow(select, R.id.novo_insulin_pen_selection_recycler_view)
        click(select, R.id.novo_insulin_pen_selection_button_blue)
        awaitStep<IPScanFragment>(wizard.get())
        return wizard
    }

    /** Picks the model, reads the tag, takes the colour, a type and a brand, answers the consent. */
    private fun setUpPen(home: ActivityController<HomeActivity>, acceptConsent: Boolean = true): ActivityController<InsulinPenWizardActivity> {
        val wizard = toScanStep(home)
        val w = wizard.get()
        // Two doses are tagged, so after setup the store holds two doses for this serial.
        tagPen(intArrayOf(1, 7200, 40, 0), intArrayOf(2, 3600, 65, 0))
        val result = awaitStep<IPScanResultFragment>(w).requireView()
        assertTrue(result.findViewById<TextView>(R.id.result_pen_serial).text.contains(serial))
        click(result, R.id.action_button)
        click(awaitStep<IPColorSelectionFragment>(w).requireView(), R.id.insulinPenColorSelection_next)
        val type = awaitStep<IPInsulinTypeSelectionFragment>(w).requireView()
        clickRow(type, R.id.insulinSelection_list)
        click(type, R.id.insulinSelection_next)
        val brand = awaitStep<IPInsulinBrandSelectionFragment>(w).requireView()
        clickRow(brand, R.id.insulinSelection_list)
        click(brand, R.id.insulinSelection_next)
        val consent = awaitStep<IPAgreementFragment>(w).requireView()
        // The consent answer is the only thing setUpPen varies; either way the wizard must reach
        // its completed step.
        click(consent, if (acceptConsent) R.id.btn_accept_agreement_btn else R.id.btn_decline_agreement_btn)
        awaitStep<IPSetupCompleteFragment>(w)
        return wizard
    }

    @Test
    fun homeDrawerOpensPenBenefitsThatLeadIntoTheWizard() {
        val next = wizardFromHome(startHome())
        assertEquals(InsulinPenWizardActivity::class.java.name, next.component!!.className)
    }

    @Test
    fun wizardSetsUpTheTaggedPenWithItsColourAndInsulin() {
        val wizard = setUpPen(startHome())
        val pen = App.dataStore!!.findBySerial(serial)!!
        assertEquals("PEN_6", pen.model)
        assertTrue(pen.insulinBrand!!.isNotEmpty() && pen.insulinType!!.isNotEmpty())
        assertEquals(2, App.dataStore!!.getDosesBySerial(serial).size)
        click(step(wizard.get())!!.requireView(), R.id.done_button)
        assertTrue(wizard.get().isFinishing)
    }

    @Test
    fun laterPenTagOnHomeShowsItsDosesInTheResultsSheet() {
        // The wizard is taken down before a new home is built, so the tag below reaches home.
        setUpPen(startHome()).pause().stop().destroy()
        val home = startHome()
        // The first two doses repeat those from the setup, and the store ends with three, not
        // five, so repeated doses are not stored again.
        tagPen(intArrayOf(1, 7200, 40, 0), intArrayOf(2, 3600, 65, 0), intArrayOf(3, 60, 120, 0))
        val sheet = await("results sheet") {
            // The sheet counts only once its view exists, since the dose list is read from that
            // view.
            home.get().supportFragmentManager.fragments.filterIsInstance<IPBottomSheetDialogFragment>().firstOrNull()?.takeIf { it.view != null }
        }
        val rows = sheet.requireView().findViewById<RecyclerView>(R.id.dose_list)
        // The wait is for exactly three rows, not merely for an adapter.
        await("3 dose rows") { rows.adapter?.takeIf { it.itemCount == 3 } }
        assertEquals(3, App.dataStore!!.getDosesBySerial(serial).size)
        assertTrue(sheet.requireView().findViewById<TextView>(R.id.pen_serial_text).text.contains(serial))
    }

    /** The scan step keeps a pen it can't take: a dose the pen flags (with the dose's error codes), a model not supported. */
    @Test
    fun scanStepShowsTheDoseErrorCodesAndRefusesAnUnsupportedPen() {
        val w = toScanStep(startHome()).get()
        tagPen(intArrayOf(1, 60, 40, 0b11)) // status bits: memory and unrecoverable errors
        val doseError = await("dose error dialog") { ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing } }
        val texts = VisibleTexts.of(doseError.window!!.decorView).joinToString("\n")
        // The two error codes must appear on consecutive lines, in this order.
        assertTrue(texts, texts.contains(w.getString(R.string.novo_error_doseScanFailed_title)) && texts.contains("[B02.4]\n[B02.9]"))
        tagPen(intArrayOf(1, 60, 40, 0), model = 3)
        // The identity check keeps the earlier dose error dialog from satisfying this wait.
        val refused = await("incompatible pen dialog") { ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it !== doseError && it.isShowing } }
        assertTrue(VisibleTexts.of(refused.window!!.decorView).contains(w.getString(R.string.novo_incompatible_title)))
        // Neither refusal moves the wizard on or stores the pen.
        assertTrue(step(w) is IPScanFragment)
        assertEquals(null, App.dataStore!!.findBySerial(serial))
    }

    /**
     * With a pen set up, the drawer opens the pen list; the pen's settings change its insulin, and their help
     * opens the pen maker's support page. Once the consent and support pages have loaded, no loading dialog is left.
     */
    @Test
    @Config(shadows = [LoadingWebViewShadow::class])
    fun penListOpensThePensSettingsWhereItsInsulinIsChanged() {
        val home = startHome()
        setUpPen(home).pause().stop().destroy()
        val typeBefore = App.dataStore!!.findBySerial(serial)!!.insulinType
        val list = start<InsulinPenListActivity>(openPensFromDrawer(home)).get()
        val host = R.id.nav_host_fragment_insulin_pen_list
        val row = App.dataStore!!.pens.indexOfFirst { it.serialNumber == serial } // the store outlives earlier tests
        clickRow(awaitStep<IPListFragment>(list, host).requireView(), R.id.insulinPenList_list, row)
        // Position 1 of the pen's settings list opens its insulin; position 3, used further down,
        // opens help.
        clickRow(awaitStep<IPSettingsFragment>(list, host).requireView(), R.id.insulinPenSettings_list, 1)
        val insulin = awaitStep<IPSettingsInsulinFragment>(list, host).requireView()
        assertTrue(insulin.findViewById<View>(R.id.insulin_save).isEnabled) // the pen's insulin is picked
        clickRow(insulin, R.id.insulin_type_list, 1)
        assertFalse(insulin.findViewById<View>(R.id.insulin_save).isEnabled) // a new type needs its brand
        clickRow(insulin, R.id.insulin_brand_list)
        click(insulin, R.id.insulin_save)
        StartPath.idle() // the dialog's buttons are wired when it is shown
        click(ShadowAlertDialog.getLatestAlertDialog().window!!.decorView, R.id.ll_alertDialog_accept)
        val settings = awaitStep<IPSettingsFragment>(list, host)
        val after = App.dataStore!!.findBySerial(serial)!!
        // The saved type must differ from the one read before, so row 1 of the type list was a
        // different type.
        assertTrue(after.insulinType != typeBefore && after.insulinBrand!!.isNotEmpty())

        clickRow(settings.requireView(), R.id.insulinPenSettings_list, 3)
        clickRow(awaitStep<IPSettingsHelpFragment>(list, host).requireView(), R.id.insulinPenSettings_list, 1)
        val support = awaitStep<IPContactNovoPenSupportFragment>(list, host)
        // Progress reaches 100 through LoadingWebViewShadow, named in the test's Config, and the
        // page counts only once fully loaded.
        val page = await("support page") { support.webView?.takeIf { it.progress == 100 } }
        assertEquals(App.configuration.getString(ConfigKey.NovoCustomerSupportURL), shadowOf(page).lastLoadedUrl)
        assertTrue(step(list, host) === support)
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })
    }

    /** A pen dose's note opens the pen's insulin for the dose; the insulin picked comes back to the note. */
    @Test
    fun noteOfAPenDosePicksTheInsulinOfItsDose() {
        setUpPen(startHome()).pause().stop().destroy()
        // Searches the notes from one day before to one day after now for the note the setup
        // created for a pen dose.
        val note = AppDatabaseImpl(app).getNotesBetween(DateTime.now().minusDays(1), DateTime.now().plusDays(1), true)
            .first { it.penDoseEntity != null }
        val entry = start<NotesEntryActivity>(NotesEntryActivity.newEditIntent(app, note, null, DateTime(note.timestampUTC))!!)
        entry.get().findViewById<View>(R.id.spinner_insulin_type)
            .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        val forResult = shadowOf(entry.get()).nextStartedActivityForResult
        // Built from that intent, the list opens straight on the insulin settings of the dose's
        // pen.
        val list = Robolectric.buildActivity(InsulinPenListActivity::class.java, forResult.intent).setup().get()
        val insulin = awaitStep<IPSettingsInsulinFragment>(list, R.id.nav_host_fragment_insulin_pen_list).requireView()
        clickRow(insulin, R.id.insulin_type_list, 1)
        clickRow(insulin, R.id.insulin_brand_list)
        val brand = await("brand row") { insulin.findViewById<RecyclerView>(R.id.insulin_brand_list).findViewHolderForAdapterPosition(0) }
            .itemView.findViewById<TextView>(R.id.item_insulinBrandSelection_name).text.toString()
        click(insulin, R.id.insulin_save)
        assertTrue(list.isFinishing)
        // Result code 100 and the list's result intent are handed back to the note screen, as the
        // system would deliver them.
        assertEquals(100, shadowOf(list).resultCode)
        shadowOf(entry.get()).receiveResult(forResult.intent, 100, shadowOf(list).resultIntent)
        assertEquals(brand, entry.get().selectedPenDose!!.insulinBrand)
        assertEquals(note.penDoseEntity.id, entry.get().selectedPenDose!!.id)
    }

    @Test
    fun penConsentAfterSignInHandsTheDeclineToTheUploadJob() {
        val home = startHome()
        val consentScreen = start<InsulinPenListActivity>(InsulinPenListActivity.createConsentIntent(home.get())!!)
        val consent = awaitStep<IPAgreementFragment>(consentScreen.get(), R.id.nav_host_fragment_insulin_pen_list).requireView()
        click(consent, R.id.btn_decline_agreement_btn)
        StartPath.idle()
        // last, filtered by this test's email, picks this test's upload among all the consent
        // calls the account service has recorded.
        val upload = StandIns.account().calls(NumeraWebApi.PATH_UPDATE_CONSENT).last { it.email == email }
        assertEquals(AgreementType.NOVO_PRODUCT_SHARING.key, upload.parameters.get("type").asString)
        // Declining sends consent false for the NOVO_PRODUCT_SHARING agreement type, and the
        // consent screen then goes on to home.
        assertFalse(upload.parameters.get("consent").asBoolean)
        assertEquals(HomeActivity::class.java.name, StartPath.awaitStarted(consentScreen.get()).component!!.className)
    }
}
