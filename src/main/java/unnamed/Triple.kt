/*
 * Immutable, serializable holder of three values whose equality compares all three components and
 * whose hash combines them, counting null as 0.
 */
package unnamed

import java.io.Serializable

data class Triple<out A, out B, out C>(
    val first: A,
    val second: B,
    val third: C
) : Serializable {

    override fun toString(): String = "($first, $second, $third)"
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Triple<*, *, *>) return false
        return this.first == other.first &&
                this.second == other.second &&
                this.third == other.third
    }

    override fun hashCode(): Int {
        // For example, component hashes 1, 2 and 3 give (1*31+2)*31+3 = 1026.
        var result = first?.hashCode() ?: 0
        result = 31 * result + (second?.hashCode() ?: 0)
        result = 31 * result + (third?.hashCode() ?: 0)
        return result
    }
}
