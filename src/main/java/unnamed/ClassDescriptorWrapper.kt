/*
 * Wraps a class descriptor so it can act as a type provider, giving its default type. Equality and
 * hashing use the wrapped descriptor alone.
 */
package unnamed

internal class ClassDescriptorWrapper(
    override val classDescriptor: ClassDescriptor
) : TypeProvider, ClassDescriptorHolder {

    val classDescriptorAlias: ClassDescriptor = classDescriptor

    override val type: KotlinType
        get() = classDescriptor.defaultType

    override fun equals(other: Any?): Boolean {
        // A non-wrapper casts to null, and a non-null descriptor never equals null, so any other
        // kind of object compares unequal.
        return classDescriptor == (other as? ClassDescriptorWrapper)?.classDescriptor
    }

    override fun hashCode(): Int {
        return classDescriptor.hashCode()
    }

    override fun toString(): String = "Class{$type}"
}
