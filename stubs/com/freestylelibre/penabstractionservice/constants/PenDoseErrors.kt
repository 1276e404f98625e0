// Stand-in for the pen libraries (a device; not served by any registry): the errors a pen reports
// for a dose, each with the bit of the dose's status flags that carries it.
package com.freestylelibre.penabstractionservice.constants

import kotlinx.serialization.Serializable

/**
 * The order of the constants is the one the app relies on (it reads the ordinals of the
 * unrecoverable and memory errors to build error codes).
 */
@Serializable
enum class PenDoseErrors(
    /** Bit of the dose status flags set when the pen reports this error; -1 for none. */
    @JvmField val statusBit: Int
) {
    DEFAULT(-1),
    ST_INTERRUPTED_DOSE(3),
    ST_BIG_DOSE(6),
    ST_SENSOR_ERR(7),
    ST_TIME_ERR(4),
    ST_UNRECOVERABLE_ERR(1),
    ST_BATTERY_LOW(5),
    ST_TEMPERATURE_ERR(2),
    ST_MEMORY_ERR(0);

    companion object {
        /** The errors whose bits are set in the status flags of a dose, in the order above. */
        @JvmStatic
        fun fromStatusFlags(flags: Int): List<PenDoseErrors> =
            entries.filter { it.statusBit >= 0 && (flags and (1 shl it.statusBit)) != 0 }

        /** Errors after which the pen's dose record can't be trusted. */
        @JvmStatic
        fun isUnrecoverable(error: PenDoseErrors): Boolean =
            error == ST_UNRECOVERABLE_ERR || error == ST_MEMORY_ERR
    }
}
