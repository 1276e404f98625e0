package unnamed

/**
 * A sequence which yields elements of the original [sequence] for as long as
 * the given [predicate] holds, and ends at the first element that fails it.
*/
class FilteringSequence<T>(
    private val sequence: Sequence<T>,
    private val predicate: (T) -> Boolean
) : Sequence<T> {
    override fun iterator(): Iterator<T> = FilteringIterator()

    inner class FilteringIterator: Iterator<T> {
        private val sourceIterator = sequence.iterator()
        // -1: not yet computed, 0: no more elements, 1: nextValue is ready
        private var state = -1
        private var nextValue: T? = null

        // State becomes 0 both on an exhausted source and on a rejected item. Iteration then ends
        // for good at the first rejection.
        fun computeNext() {
            if (sourceIterator.hasNext()) {
                val item = sourceIterator.next()
                if (predicate(item)) {
                    state = 1
                    nextValue = item
                    return
                }
            }
            state = 0
        }

        override fun hasNext(): Boolean {
            if (state == -1) {
                computeNext()
            }
            return state == 1
        }

        override fun next(): T {
            if (state == -1) {
                computeNext()
            }
            if (state == 0) {
                throw kotlin.NoSuchElementException()
            }
            val result = nextValue
            // Dropping the reference and resetting state makes the next call pull a fresh source
            // element.
            nextValue = null
            state = -1
            @Suppress("UNCHECKED_CAST")
            return result as T
        }
    }
}
