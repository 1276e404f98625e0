package unnamed

/** Text checks as the compiled callers call them. */
object StringsUtils {
    /** True when text is empty or holds only white space. */
    @JvmStatic
    fun isBlank(text: CharSequence): Boolean = text.isBlank()
}
