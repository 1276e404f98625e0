package unnamed

import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.freestylelibre.app.es.R
import java.util.Date

/** The home screen while the sensor warms up: when its readings will be ready (argument sensorWarmupEndTime, ms). */
class WarmupFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_warmup, container, false)
        val end = Date(arguments?.getLong("sensorWarmupEndTime", 0L) ?: 0L)
        val time = DateFormat.getTimeFormat(requireContext()).format(end)
        view.findViewById<TextView>(R.id.warmup_end_time).text = getString(R.string.warmupReadyAt, time)
        return view
    }
}
