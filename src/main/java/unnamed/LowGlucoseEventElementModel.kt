package unnamed

/**
 * highlightColor defaults to index 3 when not given.
 */
data class LowGlucoseEventElementModel(val x: Long, val y: Int, val title: String, val highlightColor: Int = 3) {

    // highlightColor is kept as an enum index, so its name is looked up for display
    override fun toString(): String =
        "LowGlucoseEventElementModel(x=$x, y=$y, title=$title, highlightColor=${EnumNames.highlightColorName(highlightColor)})"
}
