package unnamed

/** Names of the home screen's bottom sheet types (BottomSheetManager.showBottomSheet). */
object BottomSheetTypes {
    const val HIDE_ALL = 1
    const val SUCCESSFUL_SCAN = 2
    const val SENSOR_ACTIVATION = 3
    const val LATE_JOIN = 4
    const val NEW_INFO = 5

    /** The name of a type, for log lines; "UNKNOWN(n)" for any other number. */
    @JvmStatic
    fun name(type: Int): String = when (type) {
        HIDE_ALL -> "HIDE_ALL"
        SUCCESSFUL_SCAN -> "SUCCESSFUL_SCAN"
        SENSOR_ACTIVATION -> "SENSOR_ACTIVATION"
        LATE_JOIN -> "LATE_JOIN"
        NEW_INFO -> "NEW_INFO"
        else -> "UNKNOWN($type)"
    }

    /** The type's name, for the logs (the names the home screen and the bottom sheets use). */
    @JvmStatic
    fun label(type: Int): String = name(type)

    @JvmStatic
    fun nameOf(type: Int): String = name(type)
}
