/*
 * Closed integer range with step 1 in which every empty range counts as equal.
 */
package unnamed

class IntRange(start: Int, endInclusive: Int) : IntProgression(start, endInclusive, 1) {

    override fun equals(other: Any?): Boolean {
        if (other is IntRange) {
            // Empty ranges are equal whatever their bounds, so 5..2 equals EMPTY (1..0); non-empty
            // ranges must match on both first and last.
            return isEmpty() && other.isEmpty() ||
                first == other.first && last == other.last
        }
        return false
    }

    operator fun contains(value: Int): Boolean {
        return first <= value && value <= last
    }

    override fun hashCode(): Int {
        // All empty ranges hash to -1, keeping hashCode consistent with equals.
        return if (isEmpty()) -1
        else (31 * first + last)
    }

    override fun isEmpty(): Boolean = first > last

    companion object {
        val EMPTY: IntRange = IntRange(1, 0)
    }

    override fun toString(): String {
        return "$first..$last"
    }
}
