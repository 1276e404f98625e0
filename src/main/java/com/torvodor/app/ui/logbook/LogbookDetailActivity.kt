/*
 * Detail screen of the logbook that shows one glucose reading or note beside a chart and keeps the
 * two in step. onCreate reads the reading and note from the launching intent built by createIntent
 * and hands them to the chart fragment. It then fills the header through updateGlucoseState,
 * updateNoteDisplay and updateDateTime. Chart callbacks later replace the selection when a reading
 * is tapped, and reconcile the selected note with the notes the chart loaded. The selected note
 * lives in the companion's static selectedNote, so it is shared by all instances. Adding or
 * editing a note goes to NotesEntryActivity under request code 102, and the result comes back in
 * onActivityResult.
 */
package com.torvodor.app.ui.logbook

import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.CurrentGlucose
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.RealTimeGlucose
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.SensorGlucose
import com.freestylelibre.app.es.R
import com.torvodor.app.database.NoteEntity
import com.torvodor.app.database.pas.PenDoseEntity
import com.torvodor.app.ui.charts.components.llLineChart.LLLineChartView
import com.torvodor.app.ui.notes.NotesEntryActivity
import com.torvodor.app.ui.widget.GlucoseStateLayout
import com.torvodor.app.ui.widget.GlucoseTrendView
import com.torvodor.app.ui.widget.mpchart.datadecorators.NoteBalloonFrame
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import unnamed.AppComponent
import unnamed.AppComponentImpl
import unnamed.ChartDataUpdate
import unnamed.DateUtils
import unnamed.GlucoseChartFragment
import unnamed.GlucoseState
import unnamed.InjectedActivity
import unnamed.Logger2
import unnamed.MeasurementDataManager
import unnamed.NoteClusterSelection
import unnamed.SensorController
import unnamed.ShowBalloonCoroutine
import unnamed.formatDose
import unnamed.formatNoteHtml

class LogbookDetailActivity : InjectedActivity(), GlucoseChartFragment.ChartCallbacks {
    /**
     * Both are set in inject and may stay null, so every use below goes through a safe call.
     */
    var mMeasurementDataManager: MeasurementDataManager? = null
    var lr1AccessTokenProvider: SensorController? = null
    /**
     * The view references are bound by id in onCreate; each stays null if the layout has no view
     * with that id.
     */
    var scanResultState: GlucoseStateLayout? = null
    var scanResultTrend: GlucoseTrendView? = null
    var scanResultDate: TextView? = null
    var noteDate: TextView? = null
    var scanResultTime: TextView? = null
    var noteTime: TextView? = null
    var ic_nai: ImageView? = null
    var lbdetailNoteDescription: TextView? = null
    var lbdetailNoteBtn: Button? = null
    var noteDetail: ViewGroup? = null
    var noteBalloonFrame: NoteBalloonFrame? = null
    var chartFragment: LogbookChartFragment? = null
    /**
     * True after creation and again after onResume, until the first reading selection or chart
     * load. While it is true, onChartDataLoaded sends the chart no refresh request.
     */
    var isFirstLaunch = true
    /**
     * The time shown in the header and passed to NotesEntryActivity. updateDateTime fills it from
     * the sensor reading, then the live reading, then the selected note.
     */
    var noteTime2: DateTime? = null
    /**
     * onReadingSelected leaves at most one of these set, while onCreate and onChartDataLoaded may
     * set both.
     */
    var liveGlucose: RealTimeGlucose<DateTime>? = null
    var sensorGlucose: CurrentGlucose<DateTime>? = null
    var noteHeaderTitle: TextView? = null
    /**
     * With a note selected, the button edits that note and passes along its current glucose and
     * noteTime2. Otherwise it inserts a new note at noteTime2. Either way the result returns to
     * onActivityResult under 102.
     */
    private val addNoteListener = View.OnClickListener {
        val intent = if (selectedNote != null) {
            NotesEntryActivity.newEditIntent(this@LogbookDetailActivity, selectedNote, selectedNote?.currentGlucose, noteTime2)
        } else {
            NotesEntryActivity.newInsertAtTimeIntent(this@LogbookDetailActivity, noteTime2)
        }
        startActivityForResult(intent, 102)
    }

    /**
     * BaseActivity's own fields are injected by the component (AppComponent.inject(BaseActivity));
     * this screen adds the glucose data manager and the sensor access.
     */
    override fun inject(component: AppComponent) = (component as AppComponentImpl).run {
        analytics = analyticsProvider.get()
        database = databaseProvider.get()
        eventBus = eventBusProvider.get()
        networkMonitor = networkMonitorProvider.get()
        notificationHelper = notificationHelperProvider.get()
        permissionHelper = permissionHelperProvider.get()
        syncManager = syncManagerProvider.get()
        val alarmManager: AlarmManager = alarmManagerProvider.get()
        alarmScheduler = alarmSchedulerProvider.get()
        mMeasurementDataManager = measurementDataManagerProvider.get()
        lr1AccessTokenProvider = sensorControllerProvider.get()
    }

    /**
     * Picking a reading clears the selected note here and in the chart. It stores the reading in
     * exactly one of liveGlucose and sensorGlucose, nulls the other, and mirrors it to the chart.
     * A reading of neither type leaves sensorGlucose and the local time null.
     */
    override fun onReadingSelected(sensorReading: SensorGlucose<*>) {
        selectedNote = null
        chartFragment?.note = null
        var noteTime: DateTime? = null
        if (sensorReading is RealTimeGlucose<*>) {
            sensorGlucose = null
            val glucose = sensorReading as RealTimeGlucose<DateTime>
            liveGlucose = glucose

            chartFragment?.realTimeGlucose = glucose

            noteTime = glucose.timestampLocal
        } else {
            liveGlucose = null
            val glucose = if (sensorReading is CurrentGlucose<*>) sensorReading as CurrentGlucose<DateTime> else null
            sensorGlucose = glucose

            chartFragment?.currentGlucose = glucose

            noteTime = glucose?.timestampLocal
        }

        // The header is refreshed from the new reading before the chart is moved to that reading's
        // date.
        updateGlucoseState()
        setDateAndTime(scanResultDate, scanResultTime, noteTime)

        // setCurrentDate runs later on the main thread, after this method has returned.
        lifecycleScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main) {
                chartFragment?.setCurrentDate(noteTime)
            }
        }
        isFirstLaunch = false
    }

    /**
     * The readings are first reset from the selected note. If the loaded notes do not contain that
     * note, by NoteEntity equality, the first loaded note becomes the selection, or nothing when
     * the list is empty. For example, with no note selected and two notes loaded, the first of the
     * two is selected.
     */
    override fun onChartDataLoaded(manualGlucoseData: ChartDataUpdate) {
        val note = selectedNote
        liveGlucose = note?.realTimeGlucose
        sensorGlucose = note?.currentGlucose

        val updatedNotes: List<NoteEntity> = manualGlucoseData.data.notes

        if (!updatedNotes.contains(note)) {
            selectedNote = if (updatedNotes.isEmpty()) null else updatedNotes[0]
            liveGlucose = selectedNote?.realTimeGlucose
            sensorGlucose = selectedNote?.currentGlucose
        }

        updateGlucoseState()
        updateNoteDisplay(selectedNote)
        updateDateTime()

        // The first load after creation or resume does not refresh the chart. Later loads push
        // into refreshRequests whether any notes were loaded.
        if (!isFirstLaunch) {
            lifecycleScope.launch {
                chartFragment?.refreshRequests?.onNext(manualGlucoseData.data.notes.isNotEmpty())
            }
        }
        isFirstLaunch = false
    }

    /**
     * A group of notes picked in the chart is shown in a balloon over the chart.
     */
    override fun onNoteClusterSelected(clusterSelection: NoteClusterSelection) {
        // The balloon coroutine is bound to this activity's lifecycle, so it is cancelled when the
        // activity is destroyed.
        lifecycleScope.launch {
            ShowBalloonCoroutine(this@LogbookDetailActivity, clusterSelection)()
        }
    }

    /**
     * The source is chosen in the order sensorGlucose, then liveGlucose, then the selected note.
     * Only the note case writes to the note date and time views; the other cases write to the scan
     * result views. If none is set, noteTime2 keeps its previous value, and that value goes to the
     * scan result views.
     */
    fun updateDateTime() {

        var updateNote = false
        val current = sensorGlucose
        if (current != null) {
            noteTime2 = current.timestampLocal
        } else {
            val live = liveGlucose
            if (live != null) {
                noteTime2 = live.timestampLocal
            } else {
                val note = selectedNote
                if (note != null) {

                    updateNote = true

                    // The note's UTC timestamp is shown in the zone named by its timeZoneLocal.
                    // For example, 12:00 UTC in a zone one hour ahead is shown as 13:00.
                    val noteUTC =
                        DateTime(note.timestampUTC)
                    noteTime2 = noteUTC.withZone(DateTimeZone.forID(selectedNote?.timeZoneLocal))
                }
            }
        }

        if (updateNote) {
            setDateAndTime(noteDate, noteTime, noteTime2)
        } else {

            setDateAndTime(scanResultDate, scanResultTime, noteTime2)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Result 100 clears the selection and closes the screen when there is no live reading.
        // Result 101 with a note extra makes that note the selection for both the screen and the
        // chart. Any result under 102, cancel included, then asks the chart to refresh and redraws
        // the note area.
        if (requestCode == 102) {
            if (resultCode == 100) {
                selectedNote = null
                if (liveGlucose == null) finish()
            }

            if (resultCode == 101 && data != null && data.hasExtra("com.freestylelibre.app.es.extras.NOTE")) {
                val note: NoteEntity? = data.getParcelableExtra("com.freestylelibre.app.es.extras.NOTE")
                selectedNote = note

                chartFragment?.note = note
            }

            chartFragment?.refreshRequests?.onNext(true)

            updateNoteDisplay(selectedNote)
        }
    }

    /**
     * A live reading takes precedence over a sensor reading. The chosen reading is classified
     * against the low and high thresholds from the data manager, each 0.0 when missing, and the
     * scan result view replaces the note header. When neither reading is set, the note header is
     * shown instead.
     */
    fun updateGlucoseState() {
        val live = liveGlucose
        if (live != null) {

            val reading = live.glucoseValue
            val hypoGlucoseThreshold = mMeasurementDataManager?.lowGlucoseThreshold?.get()?.toDouble() ?: 0.0
            val hyperGlucoseThreshold = mMeasurementDataManager?.highGlucoseThreshold?.get()?.toDouble() ?: 0.0

            val glucoseState = GlucoseState.classify(reading, hypoGlucoseThreshold.toFloat(), hyperGlucoseThreshold.toFloat(), mMeasurementDataManager?.getUnit())

            scanResultState?.setGlucoseState(glucoseState)

            scanResultTrend?.setSensorGlucose(liveGlucose, mMeasurementDataManager)

            noteDetail?.visibility = View.GONE
            scanResultState?.visibility = View.VISIBLE
        } else {
            val current = sensorGlucose
            if (current != null) {

                val reading = current.glucoseValue
                val hypoGlucoseThreshold = mMeasurementDataManager?.lowGlucoseThreshold?.get()?.toDouble() ?: 0.0
                val hyperGlucoseThreshold = mMeasurementDataManager?.highGlucoseThreshold?.get()?.toDouble() ?: 0.0

                val glucoseState = GlucoseState.classify(reading, hypoGlucoseThreshold.toFloat(), hyperGlucoseThreshold.toFloat(), mMeasurementDataManager?.getUnit())

                scanResultState?.setGlucoseState(glucoseState)

                scanResultTrend?.setCurrentGlucose(sensorGlucose, mMeasurementDataManager)

                noteDetail?.visibility = View.GONE
                scanResultState?.visibility = View.VISIBLE
            } else {

                noteDetail?.visibility = View.VISIBLE
                scanResultState?.visibility = View.GONE
            }
        }
    }

    /**
     * Only a note with content fills the description and turns the button into edit. Otherwise the
     * button reads add and the description is emptied, while the header title keeps its previous
     * text.
     */
    fun updateNoteDisplay(selectedNote: NoteEntity?) {
        if (selectedNote != null && selectedNote.hasContent()) {

            // This runs only when sensor access was injected; the note resolves its current
            // glucose through it before its text is built.
            lr1AccessTokenProvider?.run { selectedNote.resolveCurrentGlucose(this) }

            lbdetailNoteBtn?.text = getString(R.string.editNote)

            val noteHtml = formatNoteHtml(R.string.logbookDetailSeparator, this, selectedNote, false)
            val noteString: Spanned = HtmlCompat.fromHtml(noteHtml, HtmlCompat.FROM_HTML_MODE_COMPACT)

            Logger2.debug("noteHtml=$noteHtml")
            Logger2.debug("noteString=$noteString")

            lbdetailNoteDescription?.text = noteString

            // A pen dose replaces the generic note title. A prime shows the prime text using the
            // prime color set. Any other dose shows its formatted amount, and the second
            // formatDose argument is true only when the dose is not uncertain.
            val penDoseEntity: PenDoseEntity? = selectedNote.penDoseEntity
            if (penDoseEntity != null) {
                val noteSpannable: SpannableString
                if (penDoseEntity.isPrime()) {
                    setNoteTextColors(true)
                    noteSpannable = SpannableString(getString(R.string.novo_injection_prime))
                    // A scale of 1f keeps the whole string at its normal size.
                    noteSpannable.setSpan(RelativeSizeSpan(1f), 0, noteSpannable.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                } else if (selectedNote.penDoseEntity != null && !selectedNote.penDoseEntity!!.isDoseUncertain()) {
                    setNoteTextColors(false)
                    noteSpannable = SpannableString(
                        selectedNote.penDoseEntity?.let {
                            it.dose.formatDose(
                                this,
                                true
                            )
                        }
                    )
                } else {
                    setNoteTextColors(false)
                    noteSpannable = SpannableString(
                        selectedNote.penDoseEntity?.let {
                            it.dose.formatDose(
                                this,
                                false
                            )
                        }
                    )
                }
                noteHeaderTitle?.text = noteSpannable
            } else {
                noteHeaderTitle?.text = getString(R.string.note)
            }
        } else {
            lbdetailNoteBtn?.text = getString(R.string.addNote)
            lbdetailNoteDescription?.text = ""
        }
    }

    /**
     * isCheckNote true uses a white_grey background with black text; false uses theme_glucose_na
     * with white text. The note_detail layout is looked up inside noteDetail on every call.
     */
    fun setNoteTextColors(isCheckNote: Boolean) {
        val noteDetailLayout = noteDetail?.findViewById<LinearLayout>(R.id.note_detail)
        val noteDetialBackground = if (isCheckNote) R.color.white_grey else R.color.theme_glucose_na
        val textColor = if (isCheckNote) R.color.black else R.color.white
        noteDetailLayout?.setBackgroundColor(getColor(noteDetialBackground))

        noteHeaderTitle?.setTextColor(getColor(textColor))
        noteDate?.setTextColor(getColor(textColor))
        noteTime?.setTextColor(getColor(textColor))
    }

    fun setDateAndTime(dateTextView: TextView?, timeTextView: TextView?, noteTime: DateTime?) {
        // 98322: show weekday and date, both abbreviated; 1: show time
        dateTextView?.text = DateUtils.formatDate(
            this,
            noteTime?.toLocalDate(),
            98322
        )
        timeTextView?.text = DateUtils.formatTime(
            this,
            noteTime?.toLocalTime(),
            1
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.logbook_detail_activity)

        scanResultState = findViewById(R.id.scanResultState)
        scanResultTrend = findViewById(R.id.scanResultTrend)
        scanResultDate = findViewById(R.id.scanResultDate)
        noteDate = findViewById(R.id.noteDate)
        scanResultTime = findViewById(R.id.scanResultTime)
        noteTime = findViewById(R.id.noteTime)
        ic_nai = findViewById(R.id.ic_nai)
        lbdetailNoteDescription = findViewById(R.id.lbdetail_note_description)
        lbdetailNoteBtn = findViewById(R.id.lbdetail_note_btn)
        val lineChart: LLLineChartView? = findViewById(R.id.glucose_line_chart)
        noteDetail = findViewById(R.id.notedetail_header)
        noteBalloonFrame = findViewById(R.id.note_balloon_frame)
        noteHeaderTitle = findViewById(R.id.noteHeaderTitle)

        // Both header parts start hidden; updateGlucoseState below makes exactly one of them
        // visible.
        noteDetail?.visibility = View.GONE
        scanResultState?.visibility = View.GONE
        lbdetailNoteBtn?.setOnClickListener(addNoteListener)

        setStatusBarColor()

        val fragment: Fragment? = supportFragmentManager.findFragmentById(R.id.lbdetail_chart)
        // The chart fragment comes from the layout. If it is absent or of another type,
        // chartFragment stays null and every chart update is skipped.
        chartFragment = fragment as? LogbookChartFragment

        // The extras are read in the order real-time reading, current reading, note. Each one is
        // also handed to the chart fragment so that its highlights match the header.
        if (intent.hasExtra("com.freestylelibre.app.es.extras.REALTIME_GLUCOSE")) {
            val glucose: RealTimeGlucose<DateTime>? = intent.getParcelableExtra("com.freestylelibre.app.es.extras.REALTIME_GLUCOSE")
            liveGlucose = glucose

            chartFragment?.realTimeGlucose = glucose
        }
        if (intent.hasExtra("com.freestylelibre.app.es.extras.CURRENT_GLUCOSE")) {
            val glucose: CurrentGlucose<DateTime>? = intent.getParcelableExtra("com.freestylelibre.app.es.extras.CURRENT_GLUCOSE")
            sensorGlucose = glucose

            chartFragment?.currentGlucose = glucose
        }

        if (intent.hasExtra("com.freestylelibre.app.es.extras.NOTE")) {
            val note: NoteEntity? = intent.getParcelableExtra("com.freestylelibre.app.es.extras.NOTE")
            selectedNote = note

            chartFragment?.note = note
        }

        val live = liveGlucose
        // The ic_nai marker is shown only for a live reading that is not actionable.
        if (live != null && !live.isActionable) {
            ic_nai?.visibility = View.VISIBLE
        }

        updateGlucoseState()
        updateNoteDisplay(selectedNote)
        updateDateTime()

        // noteTime2 was just set by updateDateTime, so the chart opens on the same date the header
        // shows.
        chartFragment?.setCurrentDate(noteTime2)
    }

    override fun onResume() {
        super.onResume()
        // Both header parts stay hidden until the next reading selection or chart load calls
        // updateGlucoseState.
        noteDetail?.visibility = View.GONE
        scanResultState?.visibility = View.GONE

        isFirstLaunch = true
    }


    companion object {

        /**
         * This is static, so the selection outlives the activity and is seen by every instance.
         * createIntent does not set it; onCreate copies the note extra into it.
         */
        @JvmField
        var selectedNote: NoteEntity? = null


        /**
         * The note and each non-null reading attached to it are put under the extra keys that
         * onCreate reads. A null note adds no extras.
         */
        fun createIntent(context: Context, selectedNote: NoteEntity?): Intent {
            val intent = Intent(context, LogbookDetailActivity::class.java)
            if (null != selectedNote) {
                intent.putExtra("com.freestylelibre.app.es.extras.NOTE", selectedNote)
                selectedNote.realTimeGlucose?.run {
                    intent.putExtra("com.freestylelibre.app.es.extras.REALTIME_GLUCOSE", this)
                }
                selectedNote.currentGlucose?.run {
                    intent.putExtra("com.freestylelibre.app.es.extras.CURRENT_GLUCOSE", this)
                }
            }
            return intent
        }
    }
}
