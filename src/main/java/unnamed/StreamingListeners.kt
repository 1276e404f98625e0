package unnamed

import android.content.SharedPreferences
import com.torvodor.app.core.alarms.AlarmsManager

/** Refreshes the streaming information when a preference (the unit, for one) changes. */
class PreferenceChangeListener(private val fragment: StreamingInformationFragment) :
    SharedPreferences.OnSharedPreferenceChangeListener {
    override fun onSharedPreferenceChanged(preferences: SharedPreferences?, key: String?) {
        Logger2.debug("Preference %s changed", key)
        fragment.refreshUI()
    }
}

/** Refreshes the streaming information when the alarm engine's state changes. */
class AlarmsStateListener(private val fragment: StreamingInformationFragment) : AlarmsManager.Listener {
    override fun onAlarmsChanged(status: SensorStatus?) {
        Logger2.debug("Alarms state changed: %s", status)
        fragment.refreshUI()
    }
}
