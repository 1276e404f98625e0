package unnamed

/**
 * Selects each descriptor itself as the most specific one of its overridable group.
 */
object NameMostSpecificSelector : (NamedDescriptor) -> NamedDescriptor {
    /**
     * Identity mapping: the same instance is handed back unchanged.
     */
    override fun invoke(descriptor: NamedDescriptor): NamedDescriptor = descriptor
}
