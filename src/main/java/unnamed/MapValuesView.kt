/*
 * Presents an OpenHashMap's values as a live mutable collection. Size, contains, clear and
 * iteration go straight to the map, and adding is refused. Removing a value deletes the map entry
 * that holds it, so every change shows in the map at once.
 */
package unnamed

internal class MapValuesView<V>(private val backing: OpenHashMap<*, V>) : AbstractMutableCollection<V>(), MutableCollection<V> {
    override val size: Int get() = backing.size

    @Suppress("OVERRIDE_BY_INLINE")
    override inline fun isEmpty(): Boolean = backing.isEmpty()

    override fun add(element: V): Boolean {
        throw UnsupportedOperationException()
    }

    override fun addAll(elements: Collection<V>): Boolean {
        throw UnsupportedOperationException()
    }

    override fun clear() {
        backing.clear()
    }

    override fun contains(element: V): Boolean {
        return backing.containsValue(element)
    }

    override fun iterator(): MutableIterator<V> {
        return OpenHashMap.ValuesIterator(backing)
    }

    /**
     * The scan runs from the highest slot down and skips slots whose presence entry is negative.
     * It removes only the first match, so when values repeat, the entry in the highest slot is the
     * one removed.
     */
    override fun remove(element: V): Boolean {
        backing.checkIsMutable()
        // find element, scanning present slots from the end
        var entryIndex = -1
        var index = backing.length
        while (--index >= 0) {
            if (backing.presenceArray[index] < 0) continue
            if (backing.valuesArray!![index] == element) {
                entryIndex = index
                break
            }
        }
        if (entryIndex < 0) return false
        backing.removeEntryAt(entryIndex)
        return true
    }

    override fun removeAll(elements: Collection<V>): Boolean {
        // checkIsMutable runs first, even when no element would be removed.
        backing.checkIsMutable()
        return super.removeAll(elements)
    }

    override fun retainAll(elements: Collection<V>): Boolean {
        backing.checkIsMutable()
        return super.retainAll(elements)
    }
}
