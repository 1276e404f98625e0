/*
 * Robolectric tests drive the logbook screens end to end. A note is made through the home drawer,
 * the list's time picker and NotesEntryActivity, then read back from AppDatabaseImpl and from the
 * list adapter. Other tests store notes and sensor scans directly, open the list, and follow a row
 * click into LogbookDetailActivity to check its chart model and note text, or into the ACTION_EDIT
 * path of NotesEntryActivity. The list and chart fill on a background path, so results are awaited
 * either by sleeping and idling the main looper or by polling with waitFor.
 */
package com.torvodor.app.ui.logbook

import android.content.Intent
import android.os.Looper
import android.text.format.DateFormat
import android.view.View
import android.widget.NumberPicker
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.SensorTag
import com.torvodor.app.core.App
import com.torvodor.app.database.NoteEntity
import com.torvodor.app.ui.charts.components.llLineChart.LLLineChartView
import com.google.android.material.navigation.NavigationView
import com.torvodor.app.ui.HomeActivity
import testsupport.SignedIn
import testsupport.StandIns
import testsupport.StartPath
import org.joda.time.DateTimeZone
import com.freestylelibre.app.es.R
import com.torvodor.app.database.AppDatabaseImpl
import com.torvodor.app.ui.notes.NotesEntryActivity
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.CarbUnit
import unnamed.ExerciseIntensity
import unnamed.FoodType
import unnamed.LogbookEntry

/**
 * Activities, the main looper, App.appComponent and the database all live in one test process.
 * Whatever one step stores, such as sensor scans, feature values or notes, stays visible to the
 * later steps of the same test.
 */
@RunWith(RobolectricTestRunner::class)
class LogbookJobsTest {

    /** The app keeps one database helper for the whole process: start each test from empty tables. */
    @Before
    fun emptyDatabase() = AppDatabaseImpl(RuntimeEnvironment.getApplication()).databaseHelper.clearAll()

    /**
     * Runs every task queued on the main looper. Results posted from background work only take
     * effect after such a call, which is why one follows each click and each sleep.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Lets the background loads finish and their results reach the main thread. */
    private fun waitFor(done: () -> Boolean) {
        // Polls at most 100 times with a 50 ms sleep between checks, so it gives up after about
        // five seconds of sleeping. It idles before each check so posted results reach the views
        // before done() reads them.
        for (i in 0 until 100) {
            idle()
            if (done()) return
            Thread.sleep(50)
        }
        // Reached only when done() stayed false in every round; the error fails the calling test.
        throw AssertionError("timed out")
    }

    /** The logbook, opened from the home's drawer: a note added there is stored and listed for its day, each note at the time of its own zone. */
    @Test
    fun noteAddedFromLogbookIsStoredAndListed() {
        SignedIn.user(RuntimeEnvironment.getApplication())
        // HomeActivity is built from the intent StartPath.firstScreen returns, after SignedIn.user
        // has run for the application.
        val home = Robolectric.buildActivity(HomeActivity::class.java, StartPath.firstScreen()).setup().get()
        // performIdentifierAction is true only if the drawer handled the logbook item. The
        // activity it started is then fetched through StartPath.awaitStarted and used to build
        // LogbookListActivity.
        assertTrue(home.findViewById<NavigationView>(R.id.navigation_view).menu.performIdentifierAction(R.id.navigation_item_logbook, 0))
        val list = Robolectric.buildActivity(LogbookListActivity::class.java, StartPath.awaitStarted(home)).setup()
        idle()
        val fragment = list.get().supportFragmentManager.findFragmentById(R.id.logbook_fragment) as LogbookListFragment
        // The list gets a fixed 300 ms and an idle before the note button is pressed.
        Thread.sleep(300); idle()
        list.get().findViewById<Button>(R.id.logbook_note_btn_with_text).performClick()
        idle()
        // The button shows a TimePickerDialog tagged "time_picker" in the fragment's child
        // manager. Pressing OK keeps its preset time, and the list then starts NotesEntryActivity,
        // caught as the next started activity.
        val picker = fragment.childFragmentManager.findFragmentByTag("time_picker") as TimePickerDialog
        picker.requireView().findViewById<Button>(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick()
        idle()
        val noteIntent = shadowOf(list.get()).nextStartedActivity
        assertEquals(NotesEntryActivity::class.java.name, noteIntent.component!!.className)

        val entry = Robolectric.buildActivity(NotesEntryActivity::class.java, noteIntent).setup().get()
        idle()
        entry.findViewById<CheckBox>(R.id.cbox_food_note).performClick()
        // The spinner is set by FoodType ordinal, so this relies on its items following the enum's
        // declaration order.
        entry.findViewById<Spinner>(R.id.spinner_food_type).setSelection(FoodType.LUNCH.ordinal)
        idle()
        entry.findViewById<EditText>(R.id.etext_food_carbs).setText("45")
        entry.findViewById<EditText>(R.id.etext_note_comments).setText("walk")
        idle()
        val done = entry.findViewById<Button>(R.id.note_done)
        // With food checked, a type chosen and 45 typed as carbs, Done must be enabled. Pressing
        // it has to finish the entry screen.
        assertTrue(done.isEnabled)
        done.performClick()
        idle()
        assertTrue(entry.isFinishing)

        val db = AppDatabaseImpl(RuntimeEnvironment.getApplication())
        // The window from one day before to one day after now covers the note's time. Tables were
        // cleared before the test, so exactly one note is expected, with the typed "45" stored as
        // 45.0.
        val stored = db.getNotesBetween(DateTime.now().minusDays(1), DateTime.now().plusDays(1), true)
        assertEquals(1, stored.size)
        assertEquals(45.0, stored[0].foodCarbs, 0.0)

        // The pause and resume round trip, then the sleep and idle, is how the list is made to
        // show the newly stored note, giving one row.
        list.pause().resume()
        Thread.sleep(300); idle()
        val rows = list.get().findViewById<ListView>(R.id.logbook_list)
        assertEquals(1, rows.adapter.count)
        // a note recorded in another zone shows the time of that zone
        val time = DateTime.now().minusMinutes(1)
        // The zone is two hours east of the local offset before noon and two hours west from noon
        // on. For example, 09:00 at UTC+1 (3600000 ms) gets UTC+3 and reads 11:00, while 15:00
        // gets UTC−1 and reads 13:00. Either way the shifted clock time stays on the same date.
        val zone = DateTimeZone.forOffsetMillis(time.zone.getOffset(time) + if (time.hourOfDay < 12) 7200_000 else -7200_000)
        // Written straight to the database, with the shifted zone's id stored in timeZoneLocal
        // instead of the default zone.
        db.saveNote(NoteEntity().apply { timestampUTC = time.millis; timeZoneLocal = zone.id; comment = "abroad" })
        list.pause().resume()
        Thread.sleep(300); idle()
        // The row is found by comment rather than by position, since the list now holds two notes
        // and their order isn't asserted.
        val row = (0 until rows.adapter.count).first { ((rows.adapter.getItem(it) as LogbookEntry).item as? NoteEntity)?.comment == "abroad" }
        // The expected text is the instant moved into the note's own zone, formatted with the
        // device's time format. The row must show that, not the default zone's clock time.
        assertEquals(DateFormat.getTimeFormat(RuntimeEnvironment.getApplication()).format(time.withZone(zone).toLocalDateTime().toDate()),
            rows.adapter.getView(row, null, rows).findViewById<TextView>(R.id.entry_time).text.toString())
        // the day before has no notes: the empty text shows
        list.get().findViewById<View>(R.id.backButton).performClick()
        // The back button steps the list to the previous day, where no note is stored, so
        // logbook_empty must be visible. It is checked with no idle after the click.
        assertEquals(View.VISIBLE, list.get().findViewById<View>(R.id.logbook_empty).visibility)
    }

    /** A row of the list opens the entry's detail, whose chart shows the sensor's readings and the note. */
    @Test
    fun entryDetailShowsNoteWithSensorReadingsInChart() {
        val app = RuntimeEnvironment.getApplication()
        // The sensor path stores the readings: a running sensor joined, then scanned (123 now, 110 before)
        val sensors = App.appComponent.sensorControllerProvider.get()
        // The image gets the running state and the two readings named above. The other arguments
        // are passed as they stand, and StandIns.sensorTag wraps the image as a tag for the
        // controller.
        val image = SensorTag.memoryImage(0, SensorTag.STATE_RUNNING, 600, 123, 110, byteArrayOf(1, 2, 3, 4, 5, 6), 0)
        val tag = StandIns.sensorTag(image)
        // startSensor gets the serial number parsed from the same image, and its result is
        // selected so the scan that follows applies to that sensor.
        sensors.selectSensor(sensors.startSensor(tag, SensorTag.parse(image).serialNumber, null, null, null))
        sensors.scanSensor(tag)
        // Five minutes before now, in the default zone, so the note falls on today's list and
        // inside the detail chart's readings.
        val note = NoteEntity().apply {
            timestampUTC = DateTime.now().minusMinutes(5).millis
            timeZoneLocal = DateTimeZone.getDefault().id
            comment = "after the run"
        }
        AppDatabaseImpl(app).saveNote(note)

        val list = Robolectric.buildActivity(LogbookListActivity::class.java).setup().get()
        val rows = list.findViewById<ListView>(R.id.logbook_list)
        // The adapter is null until the first load, hence the safe call; polling stops once the
        // one stored note is listed.
        waitFor { rows.adapter?.count == 1 }
        // Clicking position 0 starts LogbookDetailActivity, and that captured intent builds the
        // detail screen.
        rows.performItemClick(null, 0, 0)
        val detailIntent = shadowOf(list).nextStartedActivity
        val detail = Robolectric.buildActivity(LogbookDetailActivity::class.java, detailIntent).setup().get()
        val chart = detail.findViewById<LLLineChartView>(R.id.glucose_line_chart)
        waitFor { chart.viewModel != null }
        val model = chart.viewModel!!.model
        // Of the two scanned values, only 110 is expected among the flattened segment points. The
        // note appears by the id read from note.noteId after saveNote.
        assertEquals(listOf(110), model.segments.flatten().map { it.value })
        assertEquals(listOf(note.noteId), model.notes.map { it.noteId })
        assertTrue(detail.findViewById<TextView>(R.id.lbdetail_note_description).text.contains("after the run"))
    }

    /** The detail's note button edits the stored note; the change is stored in place and shown again, its carbs kept; a note stored without carbs takes them. */
    @Test
    fun noteEditedFromDetailIsStoredAndShownAgain() {
        val db = AppDatabaseImpl(RuntimeEnvironment.getApplication())
        // Food fields are filled here so the edit path starts with carbs and a serving size that
        // must survive the edit.
        val note = NoteEntity().apply {
            timestampUTC = DateTime.now().minusMinutes(5).millis
            timeZoneLocal = DateTimeZone.getDefault().id
            comment = "before"
            foodType = FoodType.DINNER
            foodCarbs = 60.0
            carbUnit = CarbUnit.GRAMS
            servingSize = 15f
        }
        db.saveNote(note)
        val list = Robolectric.buildActivity(LogbookListActivity::class.java).setup().get()
        val rows = list.findViewById<ListView>(R.id.logbook_list)
        waitFor { rows.adapter?.count == 1 }
        rows.performItemClick(null, 0, 0)
        val detail = Robolectric.buildActivity(LogbookDetailActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        idle()
        // The note button starts NotesEntryActivity for a result with ACTION_EDIT, and the same
        // intent then builds the entry screen.
        detail.findViewById<Button>(R.id.lbdetail_note_btn).performClick()
        val edit = shadowOf(detail).nextStartedActivityForResult
        assertEquals(Intent.ACTION_EDIT, edit.intent.action)

        val entry = Robolectric.buildActivity(NotesEntryActivity::class.java, edit.intent).setup().get()
        idle()
        val comment = entry.findViewById<EditText>(R.id.etext_note_comments)
        assertEquals("before", comment.text.toString())
        // The form is pre-filled from the stored note: comment "before", and carbs 60.0 shown as
        // "60".
        assertEquals("60", entry.findViewById<EditText>(R.id.etext_food_carbs).text.toString())
        entry.findViewById<CheckBox>(R.id.cbox_exercise_note).performClick()
        entry.findViewById<Spinner>(R.id.spinner_exercise_intensity).setSelection(ExerciseIntensity.HIGH.ordinal)
        idle()
        // Exercise is added on top of the food data: HIGH by enum ordinal, and 40 minutes set on
        // the picker.
        entry.findViewById<NumberPicker>(R.id.picker_exercise_minutes).value = 40
        comment.setText("after")
        idle()
        entry.findViewById<Button>(R.id.note_done).performClick()
        idle()
        assertTrue(entry.isFinishing)

        val stored = db.getNotesBetween(DateTime.now().minusDays(1), DateTime.now().plusDays(1), true)
        // A single note with the original id means the edit replaced the row in place instead of
        // adding one.
        assertEquals(listOf(note.noteId), stored.map { it.noteId })
        assertEquals("after", stored[0].comment)
        assertEquals(ExerciseIntensity.HIGH, stored[0].exerciseIntensity)
        assertEquals(40, stored[0].exerciseMinutes)
        // Carbs stay 60.0 even though the food fields were not touched during the edit.
        assertEquals(60.0, stored[0].foodCarbs, 0.0)
        // The detail and entry activities were built separately, so the entry's result code and
        // intent are handed to the detail with receiveResult. The description must then show the
        // new comment.
        shadowOf(detail).receiveResult(edit.intent, shadowOf(entry).resultCode, shadowOf(entry).resultIntent)
        idle()
        assertTrue(detail.findViewById<TextView>(R.id.lbdetail_note_description).text.contains("after"))

        // a food note stored without carbs or serving size takes carbs typed in
        val bare = NoteEntity().apply {
            timestampUTC = DateTime.now().minusMinutes(2).millis
            timeZoneLocal = DateTimeZone.getDefault().id
            foodType = FoodType.LUNCH
        }
        db.saveNote(bare)
        // The edit intent is built directly from newEditIntent with the bare note and its
        // timestamp, without going through the detail screen.
        val bareEntry = Robolectric.buildActivity(NotesEntryActivity::class.java,
            NotesEntryActivity.newEditIntent(RuntimeEnvironment.getApplication(), bare, null, DateTime(bare.timestampUTC))).setup().get()
        idle()
        bareEntry.findViewById<EditText>(R.id.etext_food_carbs).setText("30")
        idle()
        // For a note stored with a food type but no carbs or serving size, typing 30 carbs is
        // enough to enable Done.
        assertTrue(bareEntry.findViewById<Button>(R.id.note_done).isEnabled)
    }

    /** The scan-result chart shows the readings of the sensor's scans, the scanned one joined and highlighted. */
    @Test
    fun scanResultChartShowsSensorReadings() {
        val sensors = App.appComponent.sensorControllerProvider.get()
        // Same sensor path as the detail test, but with readings 131 and 118 and a different byte
        // array in the image.
        val image = SensorTag.memoryImage(0, SensorTag.STATE_RUNNING, 600, 131, 118, byteArrayOf(6, 5, 4, 3, 2, 1), 0)
        val tag = StandIns.sensorTag(image)
        sensors.selectSensor(sensors.startSensor(tag, SensorTag.parse(image).serialNumber, null, null, null))
        sensors.scanSensor(tag)
        // A plain FragmentActivity hosts ScanResultChartFragment. commitNow attaches it at once,
        // so requireView works on the next line.
        val host = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity::class.java).setup().get()
        val fragment = com.torvodor.app.ui.stats.ScanResultChartFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val chart = fragment.requireView().findViewById<LLLineChartView>(R.id.glucose_line_chart)
        waitFor { chart.viewModel != null }
        // Both readings are charted, 118 before 131, and the single highlighted entry is the
        // scanned value 131 on the y axis.
        assertEquals(listOf(118, 131), chart.viewModel!!.model.segments.flatten().map { it.value })
        assertEquals(131f, chart.highlighted.single().y)
    }
}
