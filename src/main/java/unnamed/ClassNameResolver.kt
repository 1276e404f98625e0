package unnamed

/**
 * Maps a class to the name of its simple name, or null when that is not a valid identifier.
 */
object ClassNameResolver : (Class<*>) -> Name? {
    override fun invoke(klass: Class<*>): Name? {
        val simpleName = klass.simpleName
        // Checked first so Name.identifier only receives valid identifiers; anything else yields
        // null.
        return if (Name.isValidIdentifier(simpleName)) Name.identifier(simpleName) else null
    }
}
