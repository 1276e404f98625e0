package unnamed

/**
 * Action that does nothing when invoked.
 */
object NoOpAction : () -> Unit {
    /**
     * Used where a callback is required but nothing should happen.
     */
    override fun invoke() {
    }
}
