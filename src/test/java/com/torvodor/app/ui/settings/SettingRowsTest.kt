/*
 * Robolectric tests for SetupWizardActivity, reached the way NextStageCoroutine opens it for the
 * SETUP exit state. The wizard shows one step fragment at a time in setup_wizard_container and
 * shares one save button. Each test presses that button to advance, checking the current step,
 * whether the button is enabled, and what the app component's providers hold afterwards. One test
 * chooses the unit on the unit step; the other sets it beforehand and only confirms it.
 */
package com.torvodor.app.ui.settings

import android.app.Activity
import android.widget.Button
import android.widget.RadioButton
import android.widget.TextView
import com.freestylelibre.app.es.R
import com.torvodor.app.core.App
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.StartPath
import unnamed.CoreTutorialFragment
import unnamed.ExitState
import unnamed.GlucoseUnit
import unnamed.UnitOfMeasurementSelectionFragment
import unnamed.WelcomeFragment

@RunWith(RobolectricTestRunner::class)
class SettingRowsTest {

    /** After the start (configuration downloaded), the set-up screen as the agreements' SETUP exit opens it. */
    private fun setupScreen(): SetupWizardActivity {
        // StartPath.firstScreen runs first, then a bare Activity serves as the context navigate()
        // starts from.
        StartPath.firstScreen()
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        App.activityTracker.exitState = ExitState.SETUP
        // runBlocking waits for navigate() to finish, so the intent it started can be read on the
        // next line.
        runBlocking { NextStageCoroutine(host, null, null, null).navigate() }
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(SetupWizardActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(SetupWizardActivity::class.java, intent).setup().get()
    }

    /**
     * Casts the container's current fragment to the expected class. A different fragment throws
     * ClassCastException, so each call also checks which step is shown.
     */
    private fun <T> SetupWizardActivity.step(type: Class<T>): T =
        type.cast(supportFragmentManager.findFragmentById(R.id.setup_wizard_container))

    /** Welcome, trend explanation and unit of measurement rows are shown and confirmed in turn. */
    @Test
    fun settingRowsShownAndConfirmed() {
        val wizard = setupScreen()
        val save = wizard.findViewById<Button>(R.id.setup_wizard_save)
        wizard.step(WelcomeFragment::class.java)
        assertTrue(save.isEnabled)
        save.performClick()

        val trend = wizard.step(CoreTutorialFragment::class.java)
        assertTrue(trend.message.text.isNotEmpty())
        assertTrue(save.isEnabled)
        save.performClick()
        // Confirming the trend step leaves featureFlagProvider's value true.
        assertTrue(App.appComponent.featureFlagProvider.get().get())

        val unit = wizard.step(UnitOfMeasurementSelectionFragment::class.java)
        // The unit step starts with save disabled and enables it once a unit's radio button is
        // checked.
        assertFalse(save.isEnabled)
        unit.requireView().findViewById<RadioButton>(R.id.unitMmolPerLiter).isChecked = true
        assertTrue(save.isEnabled)
        save.performClick()
        // The saved unit is MMOL_PER_LITER, the wizard finishes, and it starts whatever
        // startIntentProvider returns.
        assertEquals(GlucoseUnit.MMOL_PER_LITER, App.appComponent.unitValueProvider.get().get())
        assertTrue(wizard.isFinishing)
        assertEquals(App.appComponent.startIntentProvider.get().component, shadowOf(wizard).nextStartedActivity.component)
    }

    /** A unit already chosen is only shown, with the country, and OK keeps it. */
    @Test
    fun chosenUnitIsShownNotAsked() {
        // The unit is stored before the wizard is built, so the unit step only displays it.
        App.appComponent.unitValueProvider.get().set(GlucoseUnit.MG_PER_DECILITER)
        val wizard = setupScreen()
        val save = wizard.findViewById<Button>(R.id.setup_wizard_save)
        // Two presses pass the welcome and trend steps, and the idle lets the unit fragment
        // attach.
        save.performClick()
        save.performClick()
        StartPath.idle()
        wizard.step(UnitOfMeasurementFragment::class.java)
        assertEquals("DE", wizard.findViewById<TextView>(R.id.country).text.toString())
        assertEquals(wizard.getString(GlucoseUnit.MG_PER_DECILITER.labelRes), wizard.findViewById<TextView>(R.id.units).text.toString())
        // Here the save button reads OK, and pressing it keeps MG_PER_DECILITER.
        assertEquals(wizard.getString(R.string.ok), save.text.toString())
        save.performClick()
        assertEquals(GlucoseUnit.MG_PER_DECILITER, App.appComponent.unitValueProvider.get().get())
        assertTrue(wizard.isFinishing)
    }
}
