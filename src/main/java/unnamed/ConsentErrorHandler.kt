package unnamed

import io.reactivex.functions.Consumer

/** Error of the consent status check; [kind] picks it. 0: logged, the check runs again later. */
class ConsentErrorHandler(private val kind: Int) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        when (kind) {
            0 -> Logger2.warn("Consent status check failed: %s", error.message)
        }
    }
}
