// Stand-in for the pen libraries (a device; not served by any registry): one dose from a pen's log.
package com.freestylelibre.penabstractionservice.nfc.results

import com.freestylelibre.penabstractionservice.constants.PenDoseErrors
import kotlinx.serialization.Serializable

/**
 * A dose: [doseId] is its number in the pen's log (unique per pen), [timestamp] the time of the
 * dose (ms since the epoch, UTC), [units] the amount in insulin units, [errors] what the pen
 * reported about the dose (empty when nothing).
 */
@Serializable
data class PenDose(
    val doseId: Long,
    val timestamp: Long,
    val units: Float,
    val errors: List<PenDoseErrors>
) : java.io.Serializable
