package unnamed

import com.freestylelibre.app.es.R

/** Labels of the glucose units. */
object MeasurementUnitLabels {
    /** The unit's label; "not set" while no unit was chosen. */
    @JvmStatic
    fun getLabelResId(unit: GlucoseUnit?): Int = unit?.labelRes ?: R.string.unitOfMeasurement_notSet
}
