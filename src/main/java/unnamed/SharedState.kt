package unnamed

import java.util.concurrent.ConcurrentHashMap

/** Values kept for the whole process by the library code merged into AgreementHelper. */
class SharedState {
    val values: MutableMap<String, Any> = ConcurrentHashMap()
}

/** Settings kept for the whole process by the library code merged into AgreementHelper. */
class SharedConfig {
    val values: MutableMap<String, String> = ConcurrentHashMap()
}

/** A unique marker value that prints as its name, e.g. <NO_DECISION>. */
class NamedSymbol(@JvmField val symbol: String) {
    override fun toString(): String = "<$symbol>"
}

/** Text patterns shared by the screens. */
object TextPatterns {
    /** One whitespace character. */
    @JvmField
    val PATTERN: java.util.regex.Pattern = java.util.regex.Pattern.compile("\\s")
}
