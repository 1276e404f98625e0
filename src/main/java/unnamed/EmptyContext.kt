package unnamed

/**
 * Serves as its own key, and fold visits this single element once.
 */
internal object EmptyContext : f80.b, f80.c<EmptyContext> {

    override val key: f80.c<*>
        get() = this

    override fun <R> fold(initial: R, operation: (R, f80.b) -> R): R {
        return operation(initial, this)
    }
}
