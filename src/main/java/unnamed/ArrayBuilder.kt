package unnamed

/** Builds a primitive array of type [A], growing its buffer as needed. */
abstract class ArrayBuilder<A> {
    abstract fun build(): A
    abstract fun ensureCapacity(minCapacity: Int)
    abstract fun size(): Int
}
