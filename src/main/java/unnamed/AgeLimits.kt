package unnamed

import org.joda.time.Years

/** Ages the account screens work with. */
object AgeLimits {
    /** Where the date-of-birth picker opens while no date is set: 18 years before today. */
    @JvmField
    val MINIMUM_AGE: Years = Years.years(18)
}
