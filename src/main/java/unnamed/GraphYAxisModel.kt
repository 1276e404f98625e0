/*
 * Y axis settings: bounds (min defaults to 0), optional title, headers, icon flag.
 */
package unnamed

data class GraphYAxisModel(
    val max: Int,
    val min: Int = 0,
    val title: String? = null,
    val values: List<GraphHeaderModel>,
    val addIconsHeader: Boolean
)
