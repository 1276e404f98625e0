package unnamed

import java.util.concurrent.CancellationException

/**
 * Completion handler that mirrors the outcome onto the wrapped future.
 */
class DeferredCompletion(
    val deferred: DeferredFutureAdapter<Any?>
) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        // On normal completion the future must already be done; otherwise require throws
        // IllegalArgumentException.
        if (cause == null) {
            require(deferred.future.isDone())
        } else if (cause is CancellationException) {
            deferred.future.cancel(true)
        } else {
            // Fail with the underlying cause when there is one
            deferred.future.setException(cause.cause ?: cause)
        }
    }
}
