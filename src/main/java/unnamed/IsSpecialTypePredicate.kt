/*
 * Predicate that is true only for owner types that are SpecialType instances.
 */
package unnamed

object IsSpecialTypePredicate : (TypeWrapper) -> Boolean {
    override fun invoke(ownerType: TypeWrapper): Boolean = ownerType is SpecialType
}
