package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.freestylelibre.app.es.R

/**
 * The home screen without a running sensor: asks to scan a new sensor, or, with the
 * "switchTorvoDorDevice" argument, to scan the sensor that replaces the current one.
 */
class HomeFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_home, container, false)
        val switching = arguments?.getBoolean("switchTorvoDorDevice", false) ?: false
        view.findViewById<TextView>(R.id.home_message).setText(
            if (switching) R.string.homeSwitchSensorMessage else R.string.homeScanNewSensorMessage
        )
        return view
    }
}
