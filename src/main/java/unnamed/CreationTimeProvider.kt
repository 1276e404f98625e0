/*
 * Time provider whose now() always returns the instant this instance was created.
 */
package unnamed

import org.joda.time.DateTime

class CreationTimeProvider : TimeProvider {

    val time: DateTime = DateTime.now()

    override fun now(): DateTime {
        return time
    }
}
