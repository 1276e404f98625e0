/*
 * Compiles a pattern once and checks whether a whole input matches it, not just part of it.
 */
package unnamed

import java.io.Serializable
import java.util.regex.Pattern

class RegexPattern(pattern: String) : Serializable {
    private val nativePattern: Pattern = Pattern.compile(pattern)

    fun matches(input: CharSequence): Boolean = nativePattern.matcher(input).matches()

    override fun toString(): String = nativePattern.toString()
}
