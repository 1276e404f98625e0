/*
 * Holds the resolution settings and maps a resolved type to the class identifier of its
 * declaration. Declarations that are not classes give null.
 */
package unnamed

internal class ScopeFactory @JvmOverloads constructor(
    val owner: TypeOwner?,
    val isSecondaryConstructor: Boolean,
    val containerContext: ContainerContext,
    val listener: ResolveListener?,
    val isLazy: Boolean = false
) : AbstractTypeResolver<TypeAttribute>() {
    fun resolveDescriptor(descriptor: TypeMarker?): ClassIdentifier? {
        val substitutor = TypeSubstitutors.DEFAULT
        // The descriptor must be a non-null ResolvedType; otherwise the cast throws.
        val aPackage = (descriptor as ResolvedType).typeConstructor().declaration()
        return (aPackage as? ClassDeclaration)?.let {
            classIdOf(it)
        }
    }
}
