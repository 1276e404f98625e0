/*
 * Represents a JVM type as a primitive kind, as an object type named by its internal name, or as
 * an array of another JvmType, and toString hands off to KotlinUtils.
 */
package unnamed

sealed class JvmType {

    class PrimitiveType(val primitiveType: PrimitiveKind) : JvmType()

    override fun toString(): String {
        return KotlinUtils.jvmTypeToString(this)
    }

    class ObjectType(val internalName: String) : JvmType()

    class ArrayType(val elementType: JvmType) : JvmType()

    /**
     * PrimitiveType does not override equals, so two instances of one kind compare unequal; reuse
     * these shared constants.
     */
    companion object {
        @JvmField val BOOLEAN = PrimitiveType(PrimitiveKind.BOOLEAN)
        @JvmField val CHAR = PrimitiveType(PrimitiveKind.CHAR)
        @JvmField val BYTE = PrimitiveType(PrimitiveKind.BYTE)
        @JvmField val SHORT = PrimitiveType(PrimitiveKind.SHORT)
        @JvmField val INT = PrimitiveType(PrimitiveKind.INT)
        @JvmField val FLOAT = PrimitiveType(PrimitiveKind.FLOAT)
        @JvmField val LONG = PrimitiveType(PrimitiveKind.LONG)
        @JvmField val DOUBLE = PrimitiveType(PrimitiveKind.DOUBLE)
    }
}
