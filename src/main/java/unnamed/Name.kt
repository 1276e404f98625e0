package unnamed

/** The name of a declaration: a plain identifier. */
class Name private constructor(private val identifier: String) {

    override fun toString(): String = identifier

    // Names are compared by their text (sets of names in BuiltinSpecialNames).
    override fun equals(other: Any?): Boolean = other is Name && other.identifier == identifier
    override fun hashCode(): Int = identifier.hashCode()

    companion object {
        /** The name for [name]; callers check it with [isValidIdentifier] first. */
        @JvmStatic
        fun identifier(name: String): Name = Name(name)

        /** True for a non-empty name that is not special (`<...>`) and holds no '.', '/' or '\'. */
        @JvmStatic
        fun isValidIdentifier(name: String): Boolean {
            if (name.isEmpty() || name.startsWith('<')) return false
            return name.none { it == '.' || it == '/' || it == '\\' }
        }
    }
}
