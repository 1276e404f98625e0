/*
 * One graph axis header: its position and whether it is major.
 */
package unnamed

data class GraphHeaderModel(
    val position: Long,
    val isMajor: Boolean
)
