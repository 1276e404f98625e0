package unnamed

import io.reactivex.functions.Consumer

/**
 * Handler of errors that reach no subscriber; [kind] picks it. 0: RxJava's global handler set by
 * the base screens: the error is logged instead of crashing the app.
 */
class ErrorCallback(private val kind: Int) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        when (kind) {
            0 -> Logger2.error(error, "Undeliverable error")
        }
    }
}
