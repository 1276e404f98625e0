/*
 * Shows a day's logbook of notes and manual blood glucose readings, and lets the user move across
 * a 90-day window with arrows or a date picker. onActivityCreated swaps the inflated layout into
 * the base fragment's container, wires the buttons and restores the selected day. Each onResume
 * reads the database on the IO dispatcher through loadLogbook. loadLogbook merges notes and
 * readings into LogbookEntries through buildEntries, which adds time zone change markers. It then
 * stores the result in entriesByDate on the main thread and calls refreshLogbook to filter and
 * display the day. New entries get their time from showTimePicker and findTimeForEntry, which
 * borrows the zone of the next existing entry.
 */
package com.torvodor.app.ui.logbook

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.TimeOsFunctions
import com.freestylelibre.app.es.R
import com.torvodor.app.core.App
import com.torvodor.app.database.AppDatabaseImpl
import com.torvodor.app.database.ManualBgEntity
import com.torvodor.app.database.NoteEntity
import com.torvodor.app.ui.notes.ManualBgEntryActivity
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.LocalDate
import org.joda.time.LocalTime
import unnamed.AdapterFactory
import unnamed.AppComponent
import unnamed.AppComponentImpl
import unnamed.AppState
import unnamed.DispatchAdapter
import unnamed.BaseFragment
import unnamed.DateFormatter
import unnamed.DatePickerFragment
import unnamed.DialogUtils
import unnamed.FeatureFlag
import unnamed.LogbookAdapter
import unnamed.LogbookEntries
import unnamed.LogbookEntry
import unnamed.Logger
import unnamed.NoteFilter
import unnamed.TimeUtils
import unnamed.TimeZoneChangeItem
import unnamed.setDrawableColor
import java.util.TreeSet

class LogbookListFragment : BaseFragment(), CoroutineScope by MainScope(), DatePickerFragment.OnDateSelectedListener {

    /**
     * Set by inject; used as the clock for today and for the time picker's starting time.
     */
    var timeFunctions: TimeOsFunctions? = null
    var appState: AppState? = null
    var adapterFactory: AdapterFactory? = null
    var noteFilter: NoteFilter? = null

    var backButton: ImageButton? = null
    var forwardButton: ImageButton? = null
    var dateBar: View? = null
    var dateText: TextView? = null
    var logbookList: ListView? = null
    var emptyView: View? = null

    var noteButton: ImageButton? = null
    var noteWithTextButton: Button? = null
    var bgButton: ImageButton? = null

    /**
     * Refreshed in onCreate and onResume; anchors the 90-day window and decides when the forward
     * arrow hides.
     */
    var today: DateTime? = null
    /**
     * The day on screen. The arrow handlers dereference it with !!, so it must be set before they
     * fire; onActivityCreated sets it from saved state or from today.
     */
    var selectedDate: LocalDate? = null
    /**
     * Written only on the main thread by loadLogbook; until the first load finishes it is null and
     * refreshLogbook gets no entries.
     */
    var entriesByDate: LogbookEntries? = null
    /**
     * Both dialogs are dismissed in onDestroy.
     */
    var dialog: AlertDialog? = null
    var secondaryDialog: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        today = TimeUtils.now(timeFunctions)
        Logger.debug("onCreate for today %s", today?.toLocalDate())
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Inflated without a parent; it is attached below into the base fragment's content
        // container.
        val contentLayout = LayoutInflater.from(requireContext()).inflate(R.layout.logbook_list_fragment, null)
        ensureContentView()
        if (contentLayout == null) {
            throw IllegalArgumentException("Content view can't be null")
        }
        // Put the inflated layout into the base fragment's content container
        val container = contentContainer as? ViewGroup
            ?: throw IllegalStateException("Can't be used with a custom content view")
        val currentContentView = contentView
        if (currentContentView == null) {
            container.addView(contentLayout)
        } else {
            // An existing content view is replaced at its own index, so the order of sibling views
            // is kept.
            val index = container.indexOfChild(currentContentView)
            container.removeView(currentContentView)
            container.addView(contentLayout, index)
        }
        contentView = contentLayout

        // Looked up through the fragment's root view; if view is null every field stays null and
        // the safe calls below do nothing.
        backButton = view?.findViewById(R.id.backButton)
        forwardButton = view?.findViewById(R.id.forwardButton)
        dateBar = view?.findViewById(R.id.logbook_datebar)
        dateText = view?.findViewById(R.id.logbook_date_text)
        logbookList = view?.findViewById(R.id.logbook_list)
        emptyView = view?.findViewById(R.id.logbook_empty)
        noteButton = view?.findViewById(R.id.logbook_note_btn)
        noteWithTextButton = view?.findViewById(R.id.logbook_note_btn_with_text)
        bgButton = view?.findViewById(R.id.logbook_bg_btn)

        noteButton?.setOnClickListener { showNoteDialog() }
        noteWithTextButton?.setOnClickListener { showNoteWithTextDialog() }
        bgButton?.setOnClickListener { showManualBgDialog() }

        // With manual BG enabled, the icon note button and the BG button show and the text note
        // button hides; otherwise the layout's visibility stays.
        if (App.featureFlags.isEnabled(FeatureFlag.EnableManualBg)) {
            bgButton?.visibility = View.VISIBLE
            noteButton?.visibility = View.VISIBLE
            noteWithTextButton?.visibility = View.GONE
        }
        // Tints both arrow icons with the date text's colour, so they match it.
        dateText?.currentTextColor?.let { color ->
            backButton?.drawable?.let { drawable ->
                setDrawableColor(drawable, color)
            }
            forwardButton?.drawable?.let { drawable ->
                setDrawableColor(drawable, color)
            }
        }
        // Reads the key written in onSaveInstanceState; the safe cast gives null when it is absent
        // or not a LocalDate, and the day then falls back to today.
        selectedDate = savedInstanceState?.getSerializable("ARG_LOGBOOK_DATE") as? LocalDate

        if(selectedDate == null) {
            selectedDate = today?.toLocalDate()
        }
        dateText?.text = DateFormatter.format(requireContext(), selectedDate, 20)
        logbookList?.setOnItemClickListener { _, _, position, _ ->
            onEntryClicked(position)
        }
        dateBar?.setOnClickListener {
            showDatePicker()
        }
        backButton?.setOnClickListener {
            // Each tap moves one day. refreshLogbook hides an arrow at the window edge, so the
            // arrows can't step before today minus 89 days or past today.
            selectedDate = selectedDate!!.minusDays(1)
            refreshLogbook()
        }
        forwardButton?.setOnClickListener {
            selectedDate = selectedDate!!.plusDays(1)
            refreshLogbook()
        }
    }


    override fun onResume() {
        super.onResume()
        today = TimeUtils.now(timeFunctions)
        // Reloads on every resume, so entries saved in other screens appear on return. The loading
        // state set here is set again at the end of refreshLogbook.
        lifecycleScope.launch {
            setLoadingState(false, true)
            Logger.debug("Loading logbook data")
            // Only the database work runs on IO; loadLogbook switches back to Main itself before
            // touching views.
            withContext(Dispatchers.IO) {
                loadLogbook(this@LogbookListFragment)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Stored under the key that onActivityCreated reads back.
        outState.putSerializable("ARG_LOGBOOK_DATE", selectedDate)
    }

    override fun onDestroy() {
        dialog?.let { DialogUtils.dismissSafely(it) }
        secondaryDialog?.let { DialogUtils.dismissSafely(it) }
        // Cancels coroutines started in this MainScope; the load itself runs in lifecycleScope,
        // which follows the fragment's own lifecycle.
        cancel("Calling onDestroy()")
        super.onDestroy()
    }

    fun refreshLogbook() {
        // With today on day D, earliestDate is D-89. The back arrow shows only while the selected
        // day is after D-89, and the forward arrow only while it is before D.
        val earliestDate = today?.minusDays(89)?.toLocalDate()
        val isArrowBackwardVisible = selectedDate?.isAfter(earliestDate) ?: false
        val isArrowForwardVisible = selectedDate?.isBefore(today?.toLocalDate()) ?: false
        backButton?.visibility = if (isArrowBackwardVisible) View.VISIBLE else View.INVISIBLE
        forwardButton?.visibility = if (isArrowForwardVisible) View.VISIBLE else View.INVISIBLE

        Logger.info("Showing logbook today (${today?.toLocalDate()}) forward arrow $isArrowForwardVisible, backward arrow $isArrowBackwardVisible")

        // toMutableList makes a new list, so removing nulls and filtering never changes
        // entriesByDate.
        val entries: MutableList<LogbookEntry?>? = entriesByDate?.forDate(selectedDate)?.toMutableList()
        try {
            // Nulls are dropped, then the noteFilter is applied to each note. The two catches only
            // log, and the list is shown in whatever state it reached.
            entries?.removeIf { item -> item == null }
            entries?.forEach { entry: LogbookEntry? ->
                (entry?.item as? NoteEntity)?.applyFilter(
                    noteFilter
                )
            }
        } catch (e: NullPointerException) {
            Logger.error(e, "Error removing entry from logbook - filter is null")
        } catch (e: UnsupportedOperationException) {
            Logger.error(e, "Error removing entry from logbook - element(s) cannot be removed from collection")
        }
        // The "before" size reads byDate directly, so the log compares the stored day against the
        // filtered copy.
        Logger.debug("Showing logbook for $selectedDate (size before ${entriesByDate?.let { it.byDate[selectedDate]?.size ?: 0 }} and after ${entries?.size} filtering)")
        logbookList?.adapter = LogbookAdapter(requireContext(), entries, adapterFactory)
        // When entries is null, isEmpty() == true is false, so the list stays visible and the
        // empty view stays hidden.
        logbookList?.visibility = if (entries?.isEmpty() == true) View.GONE else View.VISIBLE
        emptyView?.visibility = if (entries?.isEmpty() == true) View.VISIBLE else View.GONE
        dateText?.text = DateFormatter.format(requireContext(), selectedDate, 20)
        if (contentView == null) {
            throw IllegalStateException("Content view must be initialized before")
        }
        // Leave the base fragment's empty state and show the content
        if (isContentEmpty) {
            ensureContentView()
            contentEmptyView!!.visibility = View.GONE
            contentView!!.visibility = View.VISIBLE
            isContentEmpty = false
        }
        setLoadingState(true, true)
    }

    override fun onDateSelected(dateEvent: DatePickerFragment.DateSelectedEvent) {
        // Not clamped here; the bounds come from showDatePicker.
        selectedDate = dateEvent.date
        Logger.info("Moving logbook display to $selectedDate")
        refreshLogbook()
    }

    override fun inject(obj: AppComponent) {
        // Any other AppComponent implementation fails this cast. noteFilter and baseNoteFilter
        // both come from the same provider.
        val component = obj as AppComponentImpl
        appDatabase = component.appDatabaseProvider.get()
        baseNoteFilter = component.noteFilterProvider.get()
        timeFunctions = component.timeOsFunctionsProvider.get()
        appState = App.activityTracker.getState()
        adapterFactory = component.adapterFactoryProvider.get()
        noteFilter = component.noteFilterProvider.get()
    }

    /** Adds a note at a time picked on the selected day (DispatchAdapter opens the note entry). */
    fun showNoteDialog() {
        showTimePicker(DispatchAdapter(0, this))
    }

    fun showNoteWithTextDialog() {
        // Opens the same time picker as the icon note button.
        showNoteDialog()
    }

    /** Adds a blood glucose value at a time picked on the selected day. */
    fun showManualBgDialog() {
        showTimePicker(TimePickerDialog.OnTimeSetListener { _, hourOfDay, minute, _ ->
            val time = findTimeForEntry(hourOfDay, minute)
            startActivity(Intent(requireContext(), ManualBgEntryActivity::class.java)
                .putExtra("com.freestylelibre.app.es.extras.DATE_TIME", time))
        })
    }

    /** Opens the detail of the note in the row. */
    fun onEntryClicked(position: Int) {
        val entry = logbookList?.adapter?.getItem(position) as? LogbookEntry
        // Rows whose item isn't a NoteEntity, such as time zone markers, ignore the click.
        val note = entry?.item as? NoteEntity ?: return
        startActivity(LogbookDetailActivity.createIntent(requireContext(), note))
    }

    /** Picks the day to show, within the 90 days the logbook keeps. */
    fun showDatePicker() {
        val latest = today?.toLocalDate()
        // Uses the same bounds as refreshLogbook, latest-89 through latest.
        DatePickerFragment.newInstance(selectedDate, latest?.minusDays(89), latest)
            .show(childFragmentManager, "date_picker")
    }

    /** Reads the notes and blood glucose entries of the last 90 days and shows the selected day. */
    suspend fun loadLogbook(fragment: LogbookListFragment) {
        // Without an AppDatabaseImpl nothing loads and entriesByDate stays as it was.
        val database = fragment.appDatabase as? AppDatabaseImpl ?: return
        // If today is day D at 15:00, end is the start of D+2 and start is the start of D-91. That
        // 93-day range covers the 90 shown days with a margin on each side.
        val end = (fragment.today ?: DateTime.now()).withTimeAtStartOfDay().plusDays(2)
        val start = end.minusDays(93)
        // The TreeSet orders notes by NoteEntity's ordering, and buildEntries relies on that order
        // to compare neighbours. Elements that compare equal are kept once.
        val notes = TreeSet<NoteEntity>(database.getNotesBetween(start, end, true))
        val manualBgs = database.getManualBgsBetween(start, end)
        val entries = buildEntries(fragment, notes, manualBgs)
        withContext(Dispatchers.Main) {
            fragment.entriesByDate = entries
            // The data is stored even when the fragment is detached; the refresh is skipped then,
            // because refreshLogbook calls requireContext.
            if (fragment.isAdded) {
                fragment.refreshLogbook()
            }
        }
    }

    /**
     * Picks the time zone for a new entry at hourOfDay:minute on the selected date. If no day
     * with entries lies after the new entry's date, it returns the default-zone time at once.
     * Otherwise it borrows the zone of the next existing entry on the days around the selected
     * date.
     */
    fun findTimeForEntry(hourOfDay: Int, minute: Int): DateTime? {
        // A null zone makes Joda use the default zone.
        val defaultTime = dateTimeAt(hourOfDay, minute, null)
        val entryDate = defaultTime?.toLocalDate()
        val allDates = entriesByDate?.let { it.byDate.keys.toList() }
        // Example: keys D-3 and D-1 with a new entry on D leave no later day, so the default-zone
        // time returns. An empty or null map goes on to the search, finds no candidates and also
        // returns defaultTime.
        val noteAfterCurrentEntries = allDates != null
                && allDates.isNotEmpty()
                && allDates.none { date -> date != null && date.isAfter(entryDate) }
        if (noteAfterCurrentEntries) {
            Logger.warn("Note is after all entries, using current TZ")
            return defaultTime
        } else {
            val time = selectedDate?.toLocalDateTime(LocalTime(hourOfDay, minute))
            val candidates = ArrayList<DateTime>()

            // Look at candidates relative to the selected date
            entriesByDate?.forDate(selectedDate?.minusDays(1))?.mapNotNull { entry -> entry?.time }
                ?.let { candidates.addAll(it) }
            entriesByDate?.forDate(selectedDate)?.mapNotNull { entry -> entry?.time }
                ?.let { candidates.addAll(it) }
            entriesByDate?.forDate(selectedDate?.plusDays(1))?.mapNotNull { entry -> entry?.time }
                ?.let { candidates.addAll(it) }
            val nextDayWithEntries =
                allDates?.firstOrNull { date: LocalDate? -> date != null && date.isAfter(selectedDate?.plusDays(1)) }
            if (null != nextDayWithEntries) {
                entriesByDate?.forDate(nextDayWithEntries)?.mapNotNull { entry -> entry?.time }
                    ?.let { candidates.addAll(it) }
            }
            // Sorted by instant, so findFirst below picks the earliest candidate that passes the
            // filter.
            candidates.sortWith { first, second -> first.compareTo(second) }

            // Find the first entry time after the selected time
            val nextEntryTime: DateTime? =
                candidates.stream().filter { entryTime: DateTime ->
                    entryTime.toLocalDateTime().isAfter(
                        time
                    )
                }.findFirst().orElse(null)
            // Example: picking 10:00 when the next entry is at 12:00 in another zone gives 10:00
            // in that other zone.
            return if (nextEntryTime != null) {
                dateTimeAt(hourOfDay, minute, nextEntryTime.zone)
            } else {
                defaultTime
            }
        }
    }

    fun dateTimeAt(
        hour: Int,
        minute: Int,
        zone: DateTimeZone?
    ): DateTime? {
        return try {
            // Joda throws IllegalArgumentException when the local time falls in a daylight-saving
            // gap. The fallback adds the time to the start of the day in the default zone, e.g.
            // 02:30 adds 9,000,000 ms.
            selectedDate?.toDateTime(LocalTime(hour, minute), zone)
        } catch (e: IllegalArgumentException) {
            // Fall back to adding the time to the start of the day
            selectedDate?.toDateTimeAtStartOfDay()
                ?.plusMillis(hour * 60 * 60 * 1000 + minute * 60 * 1000)
        }
    }

    fun showTimePicker(
        listener: TimePickerDialog.OnTimeSetListener
    ) {
        // The picker opens at the current hour and minute from timeFunctions.
        val timePicker = LocalTime(timeFunctions?.currentTime)
        val is24Hour = DateFormat.is24HourFormat(requireContext())
        val timePickerDialog = TimePickerDialog.newInstance(
            listener,
            timePicker.hourOfDay,
            timePicker.minuteOfHour,
            is24Hour
        )
        // The dialog closes when the activity pauses, and it is shown only while the fragment is
        // attached, since childFragmentManager needs that.
        timePickerDialog.dismissOnPause(true)
        if (isAdded) {
            timePickerDialog.show(childFragmentManager, "time_picker")
        }
    }

    companion object {
        @JvmStatic
        fun buildEntries(
            fragment: LogbookListFragment,
            notes: TreeSet<NoteEntity>,
            manualBgEntities: List<ManualBgEntity>
        ): LogbookEntries {
            for (entry in manualBgEntities) {
                // Readings are wrapped as NoteEntity and added to the caller's set, so they sort
                // among the notes; the passed set is changed in place.
                notes.add(NoteEntity(entry))
            }

            // Merge notes and manual BG readings, marking where the time zone changes
            val entries = LogbookEntries()
            var previous: NoteEntity? = null
            for (noteEntity in notes) {
                Logger.info("Inserting note id " + noteEntity.noteId + " with time " + noteEntity.dateTime() + " (TZ " + noteEntity.timeZoneLocal + ")")
                // A marker goes between consecutive entries whose zones differ, before the later
                // one. Entry A in zone X followed by B in zone Y gives rows A, marker(A, B), B.
                if (null != previous && TimeUtils.compareTimeZones(previous.dateTime(), noteEntity.dateTime()) != 0) {
                    Logger.info("Inserting TZ changed entry")
                    entries.add(LogbookEntry(
                        TimeZoneChangeItem(
                            previous,
                            noteEntity,
                            fragment.context
                        )
                    ))
                }
                entries.add(LogbookEntry(noteEntity))
                previous = noteEntity
            }
            return entries
        }
    }
}
