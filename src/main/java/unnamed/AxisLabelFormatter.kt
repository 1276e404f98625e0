package unnamed

/** Text of an axis label at a position on the axis. */
fun interface AxisLabelFormatter {
    fun formatLabel(graphTime: Float): String
}
