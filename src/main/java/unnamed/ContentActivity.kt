package unnamed

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.drawerlayout.widget.DrawerLayout
import com.freestylelibre.app.es.R
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.TimeOsFunctions
import com.torvodor.app.core.alarms.AlarmsManager
import com.torvodor.app.network.NetworkService
import com.torvodor.app.ui.HomeActivity
import com.torvodor.app.ui.common.BaseActivity
import com.torvodor.app.core.App
import com.torvodor.app.ui.insulinpens.InsulinPenBenefitsActivity
import com.torvodor.app.ui.insulinpens.InsulinPenListActivity
import com.torvodor.app.ui.logbook.LogbookListActivity
import com.google.android.material.navigation.NavigationView

/**
 * A main screen of the app (home, logbook, insulin pens): its layout, its screen id and its item of
 * the navigation drawer that frames it (BaseActivity's contentViewWrapper), and the injected helpers
 * such a screen reads.
 */
abstract class ContentActivity : BaseActivity() {
    abstract val layoutId: Int
    abstract val screenId: ScreenId
    abstract val navigationItemId: Int

    /** Tells whether the sensor was joined late (its alarms can't be used). */
    lateinit var lateJoinChecker: AlarmsManager
    var notificationStore: BleController? = null
    var sensorCache: SensorController? = null
    var sensorStore: GlucoseSource? = null
    var sessionStore: ResetCallbackHolder<NetworkStatus>? = null

    // Injected as well; the ones named after a base-screen field are that field.
    var consentRepository: AgreementManager? = null
    var preferenceStore: SharedPreferences? = null
    var networkMonitor: ResetCallbackHolder<NetworkStatus>? = null
    var consentStore: ConsentTracker? = null
    var alarmStore: AlarmsManager? = null

    var mTimeFunctions: TimeOsFunctions
        get() = timeFunctions
        set(value) {
            timeFunctions = value
        }

    var syncCounter: MutableValue<Long>?
        get() = lastAgreementCheckTime
        set(value) {
            lastAgreementCheckTime = value
        }

    var deviceSettings: ResetCallbackHolder<NetworkService>?
        get() = networkStatus
        set(value) {
            networkStatus = value
        }

    var sensorConfig: MutableValue<Long>?
        get() = lastSyncTime
        set(value) {
            lastSyncTime = value
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        contentViewWrapper = ContentViewWrapper(this, R.layout.navigation_drawer, R.id.drawer_content)
        super.onCreate(savedInstanceState)
    }

    /** Puts the screen's layout into the drawer, whose item of this screen is checked. */
    override fun setContentView(layoutResourceID: Int) {
        super.setContentView(layoutResourceID)
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout) ?: return
        toolbar?.let {
            ActionBarDrawerToggle(this, drawer, it, R.string.navigationOpen, R.string.navigationClose).syncState()
        }
        val navigation = findViewById<NavigationView>(R.id.navigation_view)
        navigation.setCheckedItem(navigationItemId)
        navigation.setNavigationItemSelectedListener { item ->
            drawer.closeDrawers()
            if (item.itemId != navigationItemId) {
                when (item.itemId) {
                    R.id.navigation_item_home -> startActivity(Intent(this, HomeActivity::class.java))
                    R.id.navigation_item_logbook -> startActivity(Intent(this, LogbookListActivity::class.java))
                    // As the wizard's back: the benefits while there are no pens, else the pen list.
                    R.id.navigation_item_insulin_pens -> App.penRepository?.countPens(scopeMainBaseActivity) { count ->
                        val screen = if (count == 0) InsulinPenBenefitsActivity::class.java else InsulinPenListActivity::class.java
                        startActivity(Intent(this, screen))
                    }
                }
            }
            true
        }
    }

    var sensorHistory: MutableValue<Long>?
        get() = lastScanTime
        set(value) {
            lastScanTime = value
        }
}
