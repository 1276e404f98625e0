package com.torvodor.app.jobs

import android.content.Context

import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

import com.torvodor.app.core.App

import kotlinx.coroutines.coroutineScope

import unnamed.Logger2

/**
 * Worker that tells the account service which sensor is active on this phone, so that another
 * sign-in of the account can take it over. A failed upload is queued again after a delay that
 * doubles from 60 seconds up to an hour.
 */
class ActiveSensorUploadJob(context: Context, workerParams: WorkerParameters) : CoroutineWorker(context, workerParams) {

    companion object {
        const val ACTIVE_SENSOR_UPLOAD_TAG = "active_sensor_upload_tag"

        private val state = UploadJobState("active sensor upload")

        val retryDelay: Int
            get() = state.retryDelay

        fun updateJobState(type: AbstractJob.JobState): Boolean = state.update(type)

        @JvmStatic
        fun schedule(context: Context) = state.schedule(context, ActiveSensorUploadJob::class.java, ACTIVE_SENSOR_UPLOAD_TAG)
    }

    override suspend fun doWork(): Result = coroutineScope {
        val component = App.appComponent
        val networkService = component.networkServiceProvider.get()
        val serial = component.glucoseSourceProvider.get()?.currentSensor?.serialNumber
        if (networkService == null || serial == null || !networkService.isSignedIn()) {
            Logger2.info("No signed-in account or no active sensor; nothing uploaded")
            updateJobState(AbstractJob.JobState.DONE)
            return@coroutineScope Result.success()
        }
        try {
            val status = networkService.updateActiveSensor(serial).blockingGet()
            Logger2.info("Active sensor %s uploaded: %s", serial, status)
            updateJobState(AbstractJob.JobState.DONE)
        } catch (e: Throwable) {
            state.retry(applicationContext, ActiveSensorUploadJob::class.java, ACTIVE_SENSOR_UPLOAD_TAG, e)
        }
        Result.success()
    }
}
