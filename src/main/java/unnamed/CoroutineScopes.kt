package unnamed

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel

/** The app's coroutine scopes: a named scope for background work, and cancelling a scope with a reason. */
object CoroutineScopes {
    /** A scope on the IO dispatcher, named name. */
    @JvmStatic
    fun createScope(name: String): CoroutineScope = CoroutineScope(Dispatchers.IO + CoroutineName(name))

    /** Cancels the scope and every job in it, with message as the reason. */
    @JvmStatic
    fun cancelScope(scope: CoroutineScope, message: String) = scope.cancel(message)
}

/** A scope on the IO dispatcher, named name (CoroutineScopes.createScope). */
fun scopeNamed(name: String): CoroutineScope = CoroutineScopes.createScope(name)
