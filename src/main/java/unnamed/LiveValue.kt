package unnamed

import android.os.Looper
import androidx.lifecycle.MutableLiveData

/**
 * A value the screens observe (live data): update() sets it from any thread, current() reads the
 * value last set.
 */
open class LiveValue<T> : MutableLiveData<T>() {
    /** Sets the value at once on the main thread, else posts it to the main thread. */
    fun update(newValue: T) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            value = newValue
        } else {
            postValue(newValue)
        }
    }

    fun current(): T? = value
}
