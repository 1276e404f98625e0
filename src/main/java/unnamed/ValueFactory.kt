package unnamed

/** Makes a value each time get is called. */
interface ValueFactory {
    fun get(): Any?
}
