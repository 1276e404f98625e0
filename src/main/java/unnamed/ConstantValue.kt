/*
 * A constant whose type is read from its typed element; the module is not used.
 */
package unnamed

internal class ConstantValue(value: TypedElement) : ConstantBase<TypedElement>(value) {

    override fun getType(module: ModuleDescriptor): KotlinType {
        return value.type
    }
}
