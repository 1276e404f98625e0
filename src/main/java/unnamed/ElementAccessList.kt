package unnamed

/**
 * A mutable list on top of [java.util.AbstractList] whose
 * [removeAt] and [size] are supplied by [elementAt]
 * and [elementCount].
 */
abstract class ElementAccessList<E>: java.util.AbstractList<E>(), MutableList<E> {

    abstract fun elementAt(index: Int): E

    /**
     * Read on every size access; the value is never cached.
     */
    abstract fun elementCount(): Int

    final override fun removeAt(index: Int): E = elementAt(index)

    final override val size: Int
        get() = elementCount()
}
