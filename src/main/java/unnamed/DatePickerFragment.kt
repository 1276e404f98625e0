/*
 * Picks a day in a platform DatePickerDialog: newInstance stores the start day and optional bounds
 * as serializable arguments, and onCreateDialog reads them back to set up the picker. The picked
 * day goes to the parent fragment if it implements the listener, else to the activity. Without
 * arguments, today is shown and no bounds are set.
 */
package unnamed

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import org.joda.time.LocalDate

/**
 * Asks for a day; the chosen day goes to the parent fragment (or the activity) as an
 * [OnDateSelectedListener]. Days after [ARG_MAX] and before [ARG_MIN] can't be picked.
 */
class DatePickerFragment : DialogFragment() {

    interface OnDateSelectedListener {
        fun onDateSelected(dateEvent: DateSelectedEvent)
    }

    class DateSelectedEvent(val date: LocalDate)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        /**
         * A missing or null date argument starts the picker on today.
         */
        val date = (arguments?.getSerializable(ARG_DATE) as? LocalDate) ?: LocalDate.now()
        val dialog = DatePickerDialog(requireContext(), { _, year, month, day ->
            val listener = (parentFragment as? OnDateSelectedListener) ?: (activity as? OnDateSelectedListener)
            // The picker's months count from 0 and Joda's from 1, so picking March gives month 2
            // and LocalDate(year, 3, day). If neither the parent nor the activity implements the
            // listener, the pick is dropped.
            listener?.onDateSelected(DateSelectedEvent(LocalDate(year, month + 1, day)))
        }, date.year, date.monthOfYear - 1, date.dayOfMonth)
        (arguments?.getSerializable(ARG_MIN) as? LocalDate)?.let { dialog.datePicker.minDate = it.toDate().time }
        (arguments?.getSerializable(ARG_MAX) as? LocalDate)?.let { dialog.datePicker.maxDate = it.toDate().time }
        return dialog
    }

    companion object {
        const val ARG_DATE = "date"
        const val ARG_MIN = "minDate"
        const val ARG_MAX = "maxDate"

        @JvmStatic
        fun newInstance(date: LocalDate?, min: LocalDate?, max: LocalDate?): DatePickerFragment =
            DatePickerFragment().apply {
                arguments = Bundle().apply {
                    // Null values are stored too; each reads back as absent.
                    putSerializable(ARG_DATE, date)
                    putSerializable(ARG_MIN, min)
                    putSerializable(ARG_MAX, max)
                }
            }
    }
}
