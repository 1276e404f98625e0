package unnamed

import org.joda.time.Period

object AppConstants {
    /** The date-of-birth picker opens this far before today while no date was picked. */
    @JvmField
    val DEFAULT_BIRTH_DATE_OFFSET: Period = Period.years(30)
}
