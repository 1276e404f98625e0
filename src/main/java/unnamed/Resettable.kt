/*
 * Model element that can report activity, reset, and carry a value type.
 */
package unnamed

interface Resettable : ModelElement {
    fun isActive(): Boolean
    fun reset()
    val type: ValueType?
}
