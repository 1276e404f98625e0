package unnamed

import java.io.Serializable

/** Gives a value each time get is called. */
interface ValueSource {
    fun get(): Any?
}

/** Asks the wrapped source once, on the first get, and keeps that value; kept when serialized. */
class CachingValueSource(private val delegate: ValueSource) : ValueSource, Serializable {
    @Volatile
    private var computed = false
    private var value: Any? = null

    override fun get(): Any? {
        if (!computed) {
            synchronized(this) {
                if (!computed) {
                    value = delegate.get()
                    computed = true
                }
            }
        }
        return value
    }
}

/** Asks the wrapped source once, on the first get, and keeps that value. */
class NonSerializableCachingValueSource(private val delegate: ValueSource) : ValueSource {
    @Volatile
    private var computed = false
    private var value: Any? = null

    override fun get(): Any? {
        if (!computed) {
            synchronized(this) {
                if (!computed) {
                    value = delegate.get()
                    computed = true
                }
            }
        }
        return value
    }
}
