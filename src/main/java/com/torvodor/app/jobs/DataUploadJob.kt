/*
 * Collects every note, manual reading and sensor reading newer than what was last sent into one
 * UniversalUpload, posts it through the network service, and only after the post returns moves the
 * stored marks forward. A failed run therefore leaves the marks as they were, and the next run
 * sends the same items again. The companion's UploadJobState is shared by schedule, updateJobState
 * and the worker itself, so they all see one in-progress flag and one retry delay. A run ends by
 * setting DONE or by queuing a retry.
 */
package com.torvodor.app.jobs

import android.content.Context

import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

import com.abbottdiabetescare.flashglucose.sensorabstractionservice.ResultFilter
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.TimestampType

import com.torvodor.app.core.App
import com.torvodor.app.database.AppDatabaseImpl
import com.torvodor.app.upload.UniversalUpload

import kotlinx.coroutines.coroutineScope

import org.joda.time.DateTime

import unnamed.Logger2

/**
 * Worker that sends the notes, manual readings and sensor readings recorded since the last upload
 * to the account service. A failed upload is queued again after a delay that doubles from 60
 * seconds up to an hour; what was sent is remembered in the database's upload state (notes, manual
 * readings) and in UploadManager's high-water marks (the timestamps of the newest real-time and
 * historic sensor readings sent).
 */
class DataUploadJob(context: Context, workerParams: WorkerParameters) : CoroutineWorker(context, workerParams) {

    companion object {
        const val DATA_UPLOAD_TAG = "data_upload_tag"
        /**
         * Keys under which UploadManager keeps the timestamps of the newest real-time and historic
         * readings sent.
         */
        private const val REALTIME_MARK = "realtime"
        private const val HISTORIC_MARK = "historic"

        /**
         * One state per process for this job class; its update method is synchronized.
         */
        private val state = UploadJobState("data upload")

        val retryDelay: Int
            get() = state.retryDelay

        fun updateJobState(type: AbstractJob.JobState): Boolean = state.update(type)

        @JvmStatic
        fun schedule(context: Context) = state.schedule(context, DataUploadJob::class.java, DATA_UPLOAD_TAG)
    }

    override suspend fun doWork(): Result = coroutineScope {
        Logger2.debug("Data upload starting")
        val networkService = App.appComponent.networkServiceProvider.get()
        // A database of any other type counts as no database and ends the run as done.
        val database = App.fromContext(applicationContext)?.appDatabase as? AppDatabaseImpl
        if (networkService == null || database == null || !networkService.isSignedIn()) {
            Logger2.info("No signed-in account or no database; nothing uploaded")
            // DONE clears the in-progress flag, so a later schedule call is not skipped.
            updateJobState(AbstractJob.JobState.DONE)
            return@coroutineScope Result.success()
        }
        val sent = database.uploadDataSent()
        val now = DateTime.now()
        val upload = UniversalUpload(now.millis)
        var lastNote = sent.lastNoteTimestampUTC
        var lastManualBg = sent.lastManualBgTimestampUTC
        // The range starts one millisecond past the last sent note, so that note is not picked
        // again. The note mark becomes the newest timestamp seen.
        for (note in database.getNotesBetween(DateTime(sent.lastNoteTimestampUTC + 1), now, true)) {
            upload.addNote(note)
            lastNote = maxOf(lastNote, note.timestampUTC)
        }
        for (reading in database.getManualBgsBetween(DateTime(sent.lastManualBgTimestampUTC + 1), now)) {
            upload.addManualBg(reading)
            lastManualBg = maxOf(lastManualBg, reading.timestampUTC)
        }
        val sensors = App.appComponent.sensorControllerProvider.get()
        val marks = App.appComponent.uploadManagerProvider.get()
        val realTimeMark = marks.getHighWaterMark(REALTIME_MARK)
        val historicMark = marks.getHighWaterMark(HISTORIC_MARK)
        var lastRealTime = realTimeMark
        var lastHistoric = historicMark
        for (reading in sensors.getRealTimeGlucose(null, TimestampType.UTC, Int.MAX_VALUE, ResultFilter.ALL)) {
            // Only readings strictly newer than the mark go out. With a mark of 1000 and readings
            // at 1000, 1500 and 1200, the last two are added and lastRealTime becomes 1500.
            if (reading.timestampUTC.millis > realTimeMark) {
                upload.addRealTimeReading(reading)
                lastRealTime = maxOf(lastRealTime, reading.timestampUTC.millis)
            }
        }
        for (reading in sensors.getHistoricGlucose(null, TimestampType.UTC, Int.MAX_VALUE, ResultFilter.ALL)) {
            if (reading.timestampUTC.millis > historicMark) {
                upload.addHistoricReading(reading)
                lastHistoric = maxOf(lastHistoric, reading.timestampUTC.millis)
            }
        }
        // With forceUpload set, even an empty upload is sent.
        if (upload.isEmpty && !sent.forceUpload) {
            Logger2.info("Nothing new to upload")
            updateJobState(AbstractJob.JobState.DONE)
            return@coroutineScope Result.success()
        }
        try {
            // blockingGet runs the post on this worker and throws on failure, which skips the mark
            // updates below.
            networkService.uploadDeviceData(upload, applicationContext).blockingGet()
            sent.lastNoteTimestampUTC = lastNote
            sent.lastManualBgTimestampUTC = lastManualBg
            sent.forceUpload = false
            database.update(sent)
            marks.setHighWaterMark(REALTIME_MARK, lastRealTime)
            marks.setHighWaterMark(HISTORIC_MARK, lastHistoric)
            Logger2.info("Uploaded %d notes and %d readings", upload.notes.size, upload.manualReadings.size)
            updateJobState(AbstractJob.JobState.DONE)
        } catch (e: Throwable) {
            state.retry(applicationContext, DataUploadJob::class.java, DATA_UPLOAD_TAG, e)
            // The queued retry carries the upload on; inProgress stays set until it ends.
        }
        // A failed run also returns success, because the retry is its own queued job rather than
        // WorkManager's retry.
        Result.success()
    }
}
