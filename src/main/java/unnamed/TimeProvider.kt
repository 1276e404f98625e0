package unnamed

import org.joda.time.DateTime

/** Gives a time. */
interface TimeProvider {
    fun now(): DateTime
}
