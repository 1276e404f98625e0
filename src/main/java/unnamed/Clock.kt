package unnamed

import java.util.Date

/** The app's wall clock. */
object Clock {
    @JvmStatic
    fun now(): Date = Date(System.currentTimeMillis())
}
