package unnamed

import android.app.Activity
import android.content.Intent
import com.torvodor.app.ui.common.WebViewActivity

/** Opens the sensor help pages of the home screen's bottom sheets. */
object GlucoseUtil {
    /** The scanning tutorial. */
    @JvmStatic
    fun launchHelpPage(activity: Activity) {
        activity.startActivity(Intent(activity, WebViewActivity::class.java).setAction("scanSensor"))
    }

    /** The tutorial on applying and starting a sensor. */
    @JvmStatic
    fun launchSensorActivationPage(activity: Activity) {
        activity.startActivity(Intent(activity, WebViewActivity::class.java).setAction("applySensor"))
    }
}
