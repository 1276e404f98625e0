package unnamed

import android.content.DialogInterface
import android.content.SharedPreferences
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.HistoricGlucose
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.ResultFilter
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.TimestampType
import com.torvodor.app.database.AppDatabaseImpl
import com.torvodor.app.database.NoteEntity
import com.torvodor.app.ui.common.DataMigrationActivity
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject
import org.joda.time.DateTime

/*
 * The small types that SwitchingCallback's cases work on.
 */

/** Gives a component (a service found at run time). */
fun interface ComponentProvider {
    fun get(): Any?
}

/** Told once the analytics connector is available (SwitchingCallback sets the bridge up). */
interface Callback {
    fun setupReporting(reporting: ComponentProvider)
}

/** Something to run later. */
interface PendingAction : Runnable

/** A string kept in preferences under key. */
class StringPreference(private val preferences: SharedPreferences, private val key: String) {
    fun get(): String? = preferences.getString(key, null)

    fun set(value: String?) {
        preferences.edit().putString(key, value).apply()
    }
}

/** The endpoint a service is reached at: a received value, unless an override is set. */
class EndpointSettings(private val preference: StringPreference) {
    @JvmField
    var overrideEndpoint: String? = null

    fun endpointPreference(): StringPreference = preference

    companion object {
        const val TAG = "EndpointSettings"
    }
}

/** The dialog buttons built by SwitchingCallback's cases; kind selects what a click does. */
class SwitchingListener(private val kind: Int, private val owner: Any) : (DialogInterface, Int) -> Unit {
    override fun invoke(dialog: DialogInterface, which: Int) {
        when (kind) {
            // The migration failed: OK leaves the migration screen the way a finished one does.
            2 -> (owner as DataMigrationActivity.MigrationConnection).outer.finishMigration()
            else -> dialog.dismiss()
        }
    }
}

/** A text entry: the current text and the "done" events. */
class TextInputPresenter {
    @JvmField
    var currentText: String? = null

    @JvmField
    val doneEvents: PublishSubject<Boolean> = PublishSubject.create()
}

object CollectionsUtils {
    /** Adds every element of source to target and returns target. */
    @JvmStatic
    fun <T, C : MutableCollection<in T>> copyInto(source: Iterable<T>, target: C): C {
        for (element in source) {
            target.add(element)
        }
        return target
    }
}

/** A span of time from start (inclusive) to end (exclusive). */
class TimeRange(val start: DateTime, val end: DateTime)

/** Which readings a query loads. */
enum class ReadingKind { HISTORIC_REALTIME_AND_NOTES }

/** Whether times are matched as local or as UTC times. */
enum class TimeMode { LOCAL }

object ReadingQueries {
    /** What a query loaded: the readings and the notes in the range. */
    class Result(@JvmField val readings: List<HistoricGlucose<DateTime>>, @JvmField val notes: List<NoteEntity>)

    /**
     * Loads the stored readings of the selected sensor and the notes in range (when the kind asks
     * for notes), when subscribed.
     */
    @JvmStatic
    fun load(readingStore: SensorController, noteStore: AppDatabaseImpl, range: TimeRange, kind: ReadingKind, mode: TimeMode): Single<Result> =
        Single.fromCallable {
            val local = mode == TimeMode.LOCAL
            val readings = readingStore.getHistoricReadings(range.start, range.end, if (local) TimestampType.LOCAL else TimestampType.UTC, ResultFilter.ONLY_SELECTED)
            val notes = if (kind == ReadingKind.HISTORIC_REALTIME_AND_NOTES) noteStore.getNotesBetween(range.start, range.end, !local) else emptyList()
            Result(readings, notes)
        }
}

/** Maps loaded results; kind 2: the readings and notes of a query as one list, oldest first. */
class SwitchingMapper(private val kind: Int) : io.reactivex.functions.Function<Any, Any> {
    override fun apply(value: Any): Any = when (kind) {
        2 -> {
            val result = value as ReadingQueries.Result
            val entries = ArrayList<Pair<Long, Any>>()
            result.readings.forEach { entries.add(it.timestampLocal.millis to it) }
            result.notes.forEach { entries.add(it.timestampUTC to it) }
            entries.sortedBy { it.first }.map { it.second }
        }
        else -> value
    }
}
