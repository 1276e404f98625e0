package unnamed

import io.reactivex.disposables.Disposable

/** Helpers for Rx subscriptions. */
object RxUtils {
    /** Disposes the subscription unless it is missing or already disposed. */
    @JvmStatic
    fun disposeSafely(disposable: Disposable?) {
        if (disposable != null && !disposable.isDisposed) {
            disposable.dispose()
        }
    }

    /** disposeSafely under the name the base screen uses. */
    @JvmStatic
    fun dispose(disposable: Disposable?) = disposeSafely(disposable)
}
