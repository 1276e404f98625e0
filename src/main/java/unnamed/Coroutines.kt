package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/** Starting coroutines as the compiled callers do it. */
object Coroutines {
    /**
     * Starts block in scope, like kotlinx.coroutines' launch. Bit 1 of defaults stands for the
     * default context (the scope's own): then, or without a context, none is added.
     */
    @JvmStatic
    fun launch(scope: CoroutineScope, context: CoroutineContext?, block: suspend CoroutineScope.() -> Unit, defaults: Int): Job {
        val added = if (defaults and 1 != 0 || context == null) EmptyCoroutineContext else context
        return scope.launch(added, block = block)
    }
}
