package unnamed

/** Turns one value into another (AppPreferences reads a short from a data source). */
interface ValueConverter {
    fun convert(value: Any?): Any?
}
