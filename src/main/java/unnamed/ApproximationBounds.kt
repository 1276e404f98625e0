/*
 * Holds a lower and an upper value of the same type together.
 */
package unnamed

public data class ApproximationBounds<T>(
    val lower: T,
    val upper: T
)
