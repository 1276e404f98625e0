package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.freestylelibre.app.es.R

/**
 * One step of a sensor tutorial (arguments: action, stepNumber): its text, from the action's list
 * of step strings.
 */
class SensorTutorialFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_sensor_tutorial, container, false)
        val steps = getSensorTutorialResIds(arguments?.getString("action"))
        val step = arguments?.getInt("stepNumber", 0) ?: 0
        if (step in steps.indices) view.findViewById<TextView>(R.id.tutorial_step_text).setText(steps[step])
        return view
    }

    companion object {
        /** The step strings of the tutorial for the action; none for any other action. */
        @JvmStatic
        fun getSensorTutorialResIds(action: String?): IntArray = when (action) {
            "applySensor" -> intArrayOf(R.string.tutorialApplySensor1, R.string.tutorialApplySensor2, R.string.tutorialApplySensor3)
            "scanSensor" -> intArrayOf(R.string.tutorialScanSensor1, R.string.tutorialScanSensor2)
            "glucoseReadings" -> intArrayOf(R.string.tutorialGlucoseReadings1, R.string.tutorialGlucoseReadings2)
            else -> IntArray(0)
        }
    }
}
