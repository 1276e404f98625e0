/*
 * A mutable entry-set view over an oa2 map. Reads, contains checks and clearing go straight to the
 * backing map. Adding entries is not supported. Each removing method calls backing.c() before it
 * changes anything.
 */
package unnamed

class EntrySetView<K, V>(val backing: oa2<K, V>) : z0<MutableMap.MutableEntry<K, V>>() {

    /**
     * The size is read directly from the backing map's B field.
     */
    override fun d(): Int = backing.B

    override fun isEmpty(): Boolean = backing.isEmpty()

    /**
     * Membership is decided by the backing map's f, not by iterating the set.
     */
    override fun contains(element: MutableMap.MutableEntry<K, V>): Boolean = backing.f(element)

    override fun clear() {
        backing.clear()
    }

    override fun add(element: MutableMap.MutableEntry<K, V>): Boolean = throw UnsupportedOperationException()

    override fun addAll(elements: Collection<MutableMap.MutableEntry<K, V>>): Boolean =
        throw UnsupportedOperationException()

    // Removes the entry only when both key and value match
    override fun remove(element: MutableMap.MutableEntry<K, V>): Boolean {
        backing.c()
        // A negative index means the key is absent, so nothing is removed.
        val index = backing.h(element.key)
        if (index < 0) return false
        val values = backing.v!!
        // The values are compared with equals. An entry with a matching key but a different value
        // is left in place and reports false.
        if (values[index] != element.value) return false
        backing.l(index)
        return true
    }

    /**
     * Iteration uses the iterator that oa2 builds over the same backing map.
     */
    override fun iterator(): MutableIterator<MutableMap.MutableEntry<K, V>> = oa2.b(backing)

    override fun containsAll(elements: Collection<MutableMap.MutableEntry<K, V>>): Boolean = backing.e(elements)

    override fun removeAll(elements: Collection<MutableMap.MutableEntry<K, V>>): Boolean {
        backing.c()
        return super.removeAll(elements)
    }

    override fun retainAll(elements: Collection<MutableMap.MutableEntry<K, V>>): Boolean {
        backing.c()
        return super.retainAll(elements)
    }
}
