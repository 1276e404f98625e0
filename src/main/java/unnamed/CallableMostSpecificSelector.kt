package unnamed

/**
 * Selects each descriptor itself as the most specific one of its overridable group.
 */
object CallableMostSpecificSelector : (CallableDescriptor) -> CallableDescriptor {
    /**
     * Identity mapping: the same instance is handed back unchanged.
     */
    override fun invoke(descriptor: CallableDescriptor): CallableDescriptor = descriptor
}
