package unnamed

import androidx.work.impl.utils.futures.SettableFuture

/** A future that takes the outcome of a coroutine job ([DeferredCompletion] completes it). */
class DeferredFutureAdapter<R>(@JvmField val future: SettableFuture<R> = SettableFuture.create())
