package unnamed

/** One line of a chart: the range of its values. */
interface LineSeries {
    fun getYMax(): Float

    fun getYMin(): Float
}

/** A line chart: the shown value range and the range of all its lines' data. */
interface LineChartProvider {
    val yChartMax: Float
    val yChartMin: Float
    val lineData: LineData

    interface LineData {
        val yMax: Float
        val yMin: Float
    }
}
