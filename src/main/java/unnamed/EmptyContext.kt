/*
 * A coroutine context element that is its own key.
 */
package unnamed

import kotlin.coroutines.CoroutineContext

internal object EmptyContext : CoroutineContext.Element, CoroutineContext.Key<EmptyContext> {

    override val key: CoroutineContext.Key<*>
        get() = this

    /**
     * Folding runs the operation once, passing only this element.
     */
    override fun <R> fold(initial: R, operation: (R, CoroutineContext.Element) -> R): R {
        return operation(initial, this)
    }
}
