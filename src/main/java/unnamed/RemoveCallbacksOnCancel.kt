package unnamed

/**
 * Callback must be the instance posted to holder.v, since removeCallbacks matches by identity.
 */
class RemoveCallbacksOnCancel(val holder: w61, callback: u61) : b12(1), q11 {
    val callback: Runnable = callback

    // Drops the pending callback from the holder's handler.
    override fun j(cause: Any?): Any? {
        holder.v.removeCallbacks(callback)
        return t64.a
    }
}
