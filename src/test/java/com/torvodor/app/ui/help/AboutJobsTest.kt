/*
 * Checks AboutActivity's binding against the stored configuration. Each case builds the screen
 * with an explicit intent and lets the main looper run. It then reads text and visibility from the
 * binding's views. The first case takes the configuration the start path downloads and expects the
 * full set of regulatory rows for DE. The second saves only CountryCode US and Ukca true, and
 * expects rows hidden or swapped.
 */
package com.torvodor.app.ui.help

import android.content.Intent
import android.view.View
import com.freestylelibre.app.es.R
import com.torvodor.app.core.App
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testsupport.StartPath
import unnamed.ActivityAboutBinding

/** The about screen and its regulatory information. Nothing in the code starts it: it is started with its own class. */
@RunWith(RobolectricTestRunner::class)
class AboutJobsTest {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun about(): ActivityAboutBinding {
        val screen = Robolectric.buildActivity(AboutActivity::class.java, Intent(app, AboutActivity::class.java)).setup().get()
        // Idling lets the screen finish filling its views before the binding is read.
        StartPath.idle()
        return screen.binding
    }

    @Test
    fun aboutShowsVersionIdentifiersAndRegulatoryTextsOfTheDownloadedConfiguration() {
        // Running the start path first leaves the downloaded configuration stored, and the values
        // below come from it.
        StartPath.firstScreen()
        val b = about()
        assertEquals("2", b.versionText.text.toString())
        assertEquals("2.10.1.10406", b.buildNumberText.text.toString())
        // The UDI line ends with the build number shown on the line above.
        assertEquals("(01)00000000000000(8012)2.10.1.10406", b.udiText.text.toString())
        assertEquals(app.getString(R.string.countryName_DE), b.countryText.text.toString())
        assertEquals("SKU-0000", b.skuText.text.toString())
        assertEquals("Example Manufacturer, Example Street 1, 00000 Example City", b.manufacturerAddressText.text.toString())
        assertEquals(View.VISIBLE, b.ceMark.visibility)
        assertEquals(View.GONE, b.ukcaMark.visibility)
        assertEquals(View.VISIBLE, b.partOfFamilyMessage.visibility)
        assertEquals(app.getString(R.string.b3_about_part_of_family), b.partOfFamilyMessage.text.toString())
        assertEquals(View.VISIBLE, b.ecRepDetails.visibility)
        assertEquals(app.getString(R.string.b3_about_ec_rep_details), b.ecRepDetails.text.toString())
        assertEquals(app.getString(R.string.regulatoryReferenceNumber), b.referenceNumberText.text.toString())
        assertEquals(View.VISIBLE, b.versionNumberText.visibility)
        // The manufacture date is a single text: the label, a line break, then the date.
        assertEquals(app.getString(R.string.dateOfManufacture) + "\n2023-07-25", b.manufactureDateText.text.toString())
        assertEquals(View.VISIBLE, b.medicalDeviceLabel.visibility)
        assertEquals(app.getString(R.string.trademarkStatement), b.trademarkText.text.toString())
    }

    @Test
    fun rowsFollowTheConfigurationFlagsAndCountry() {
        // With CountryCode US and Ukca true, the UKCA mark shows, while the CE mark, UDI rows,
        // manufacture date and device label stay hidden.
        App.configuration.save("""{"CountryCode": "US", "Ukca": true}""")
        val b = about()
        assertEquals(View.GONE, b.udiLabel.visibility)
        assertEquals(View.GONE, b.udiText.visibility)
        assertEquals(app.getString(R.string.countryName_US), b.countryText.text.toString())
        assertEquals(View.GONE, b.ceMark.visibility)
        assertEquals(View.VISIBLE, b.ukcaMark.visibility)
        assertEquals(View.GONE, b.partOfFamilyMessage.visibility)
        assertEquals(View.GONE, b.manufactureDateText.visibility)
        assertEquals(View.GONE, b.medicalDeviceLabel.visibility)
        assertEquals(View.GONE, b.chRepText.visibility)
        // The US trademark statement replaces the general one.
        assertEquals(app.getString(R.string.trademarkStatementUS), b.trademarkText.text.toString())
    }
}
