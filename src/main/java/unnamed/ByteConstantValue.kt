/*
 * Holds a byte constant, typed as the module's built-in BYTE primitive and rendered as source text
 * such as 5.toByte().
 */
package unnamed

class ByteConstantValue(value: Byte) : ConstantValue<Byte>(value) {

    override fun getType(module: ModuleDescriptor): KotlinType {
        val byteType = module.getBuiltIns().getPrimitiveType(PrimitiveTypeNames.BYTE)
        return byteType
    }

    override fun toString(): String {
        return "${value}.toByte()"
    }
}
