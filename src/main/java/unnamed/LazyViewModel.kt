package unnamed

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras

/** Produces a value on demand (a store, a factory, creation extras). */
typealias Producer<T> = () -> T

/**
 * A view model got lazily from the store that storeProducer gives, made by the factory that
 * factoryProducer gives (the provider's plain factory when there is none) with the extras that
 * extrasProducer gives (none when there is none). The first value is kept.
 */
class LazyViewModel<T>(
    private val viewModelClass: Class<T>,
    private val storeProducer: Producer<*>?,
    private val factoryProducer: Producer<*>?,
    private val extrasProducer: Producer<*>?
) : Lazy<T> {

    private var cached: T? = null

    override val value: T
        get() {
            cached?.let { return it }
            val store = storeProducer?.invoke() as ViewModelStore
            val factory = factoryProducer?.invoke() as? ViewModelProvider.Factory ?: ViewModelProvider.NewInstanceFactory()
            val extras = extrasProducer?.invoke() as? CreationExtras ?: CreationExtras.Empty
            @Suppress("UNCHECKED_CAST")
            val model = ViewModelProvider(store, factory, extras).get(viewModelClass as Class<ViewModel>) as T
            cached = model
            return model
        }

    override fun isInitialized(): Boolean = cached != null
}
