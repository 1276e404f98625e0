/*
 * Pairs an underlying property name with its type, which is bounded by TypeBound.
 */
package unnamed

internal class UnderlyingTypeHolder<out Type : TypeBound>(
    val underlyingPropertyName: Name,
    val underlyingType: Type
)
