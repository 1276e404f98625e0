package unnamed

import io.reactivex.functions.Consumer

/** Error of the agreement version request; [kind] picks it. 0: logged, the check runs again later. */
class ErrorDocumentsHandler(private val kind: Int) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        when (kind) {
            0 -> Logger2.warn("Agreement version request failed: %s", error.message)
        }
    }
}
