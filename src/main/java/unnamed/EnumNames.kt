package unnamed

object EnumNames {
    /** Name of a graph colour index (see [GlucoseColorClassifier]). */
    @JvmStatic
    fun highlightColorName(colorIndex: Int): String = when (colorIndex) {
        1 -> "PLAIN"
        2 -> "SENSOR_CHANGE"
        else -> GlucoseColorClassifier.values().firstOrNull { it.numericColor == colorIndex }?.name ?: "UNKNOWN($colorIndex)"
    }
}
