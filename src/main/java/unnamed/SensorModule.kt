package unnamed

import com.torvodor.app.core.App

/** The sensor part of the app's configuration. */
class SensorModule {
    /** Joining a sensor that another phone started is allowed with the sensor transition feature. */
    fun allowsJoining(): Boolean = App.featureFlags?.isEnabled(FeatureFlag.EnableSensorTransition) == true
}
