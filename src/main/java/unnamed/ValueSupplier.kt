package unnamed

/** Supplies a value each time get is called. */
interface ValueSupplier {
    fun get(): Any?
}
