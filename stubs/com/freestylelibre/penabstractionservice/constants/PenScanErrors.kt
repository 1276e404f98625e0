// Stand-in for the pen libraries (a device; not served by any registry): why a pen scan failed.
package com.freestylelibre.penabstractionservice.constants

import kotlinx.serialization.Serializable

/**
 * The order of the constants is the one the app relies on: it tells dose errors (DOSE_ERROR),
 * incompatible pens (INCOMPATIBLE_PEN) and a scan already running (SCAN_IN_PROGRESS) apart by
 * their ordinals.
 */
@Serializable
enum class PenScanErrors {
    NONE,
    TAG_LOST,
    COMMUNICATION_ERROR,
    STORAGE_NOT_LOADED,
    UNKNOWN,
    DOSE_ERROR,
    ALREADY_REGISTERED,
    FILTER_DOES_NOT_MATCH,
    INCOMPATIBLE_PEN,
    SCAN_IN_PROGRESS
}
