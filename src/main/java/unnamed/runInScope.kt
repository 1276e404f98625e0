package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Runs a request off the main thread and returns its result to the caller's coroutine. */
suspend fun <T> runInScope(block: suspend CoroutineScope.() -> T): T = withContext(Dispatchers.IO, block)
