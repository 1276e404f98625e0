/*
 * Holds one graph point as an integer Y and a Long X, with value-based equality, hashing and a
 * readable string.
 */
package unnamed

class GraphPercentileModel(val pointY: Int, val pointX : Long) {

    override fun toString(): String {
        return """GraphPercentileModel(x=$pointX, y=$pointY)"""
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GraphPercentileModel) return false
        if (pointX != other.pointX) return false
        if (pointY != other.pointY) return false

        return true
    }

    override fun hashCode(): Int {
        // The hash combines X, then Y. For example, X=2 and Y=3 give 31*2+3 = 65.
        var result = pointX.hashCode()
        result = 31 * result + pointY.hashCode()
        return result
    }
}
