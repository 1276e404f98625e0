package unnamed

/** Alarm-engine facts the streaming screen checks before it shows a sensor error. */
object AlarmEvent {

    fun interface Matcher {
        fun matches(alarmsEnabled: Boolean, record: SasExceptionType.Record?): Boolean
    }

    object Info {
        /**
         * A recorded sensor error is still told while the streaming sensor gives no readings; while
         * it does, only the passing errors (temperature, temporary problem, attenuation) are.
         */
        @JvmField
        val matcher = Matcher { alarmsEnabled, record ->
            val error = record?.errorCondition ?: SasExceptionType.NONE
            error != SasExceptionType.NONE && (!alarmsEnabled || error in PASSING_ERRORS)
        }

        private val PASSING_ERRORS = setOf(
            SasExceptionType.TEMP_HIGH,
            SasExceptionType.TEMP_LOW,
            SasExceptionType.TEMPORARY_PROBLEM,
            SasExceptionType.EARLY_ATTENUATION
        )
    }
}
