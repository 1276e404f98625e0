package unnamed

import android.content.Context
import android.graphics.drawable.Drawable
import java.lang.ref.WeakReference

/**
 * View model holding a drawable.
 */
class DrawableViewModel(context: Context) : BaseViewModel(WeakReference(context)) {
    /**
     * Starts empty; the base class holds the context only through a WeakReference.
     */
    val drawables = ObservableValue<Drawable>()

    init {
        // Constructed without being kept
        ObservableValue<Drawable>()
    }
}
