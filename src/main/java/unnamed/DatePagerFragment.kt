package unnamed

import androidx.fragment.app.Fragment
import org.joda.time.LocalDate

/**
 * A screen part that shows one day at a time; its "next day" arrow (ClickActionListener 16) shows
 * the day after the one its date source holds.
 */
abstract class DatePagerFragment : Fragment() {
    /** Holds the day shown. */
    fun interface DateSource {
        fun getDate(): LocalDate
    }

    lateinit var dateSource: DateSource

    abstract fun showDate(date: LocalDate)
}
