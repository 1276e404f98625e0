package unnamed

import android.content.Context
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.CurrentGlucose

/** Shows a new current (scan) glucose reading. */
fun interface CurrentGlucoseHandler {
    fun update(context: Context?, glucose: CurrentGlucose<*>)
}
