package unnamed

import android.view.View
import com.torvodor.app.ui.apptour.AppTourFirstFragment

/**
 * Keeps the first tour page readable on short screens: the sensor picture is shown only while the
 * page is tall enough for both logos and the picture.
 */
class FirstPageLayoutListener(private val fragment: AppTourFirstFragment) : View.OnLayoutChangeListener {
    override fun onLayoutChange(
        view: View, left: Int, top: Int, right: Int, bottom: Int,
        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
    ) {
        val sensor = fragment.sensorImage ?: return
        val needed = (fragment.freestyleLogo?.height ?: 0) + (fragment.abbottLogo?.height ?: 0) + sensor.drawable.let { it?.intrinsicHeight ?: 0 }
        val visibility = if (bottom - top >= needed) View.VISIBLE else View.GONE
        if (sensor.visibility != visibility) {
            sensor.post { sensor.visibility = visibility }
        }
    }
}
