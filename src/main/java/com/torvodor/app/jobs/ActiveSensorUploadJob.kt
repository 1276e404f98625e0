package com.torvodor.app.jobs

import android.content.Context

import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

import com.torvodor.app.core.App

import kotlinx.coroutines.coroutineScope

import unnamed.Logger2
import unnamed.WorkScheduler

/**
 * Worker that tells the account service which sensor is active on this phone, so that another
 * sign-in of the account can take it over. A failed upload is queued again after a delay that
 * doubles from 60 seconds up to an hour.
 */
class ActiveSensorUploadJob(context: Context, workerParams: WorkerParameters) : CoroutineWorker(context, workerParams) {

    companion object {
        const val ACTIVE_SENSOR_UPLOAD_TAG = "active_sensor_upload_tag"

        @JvmField
        var retryDelay: Int = 0
        @JvmField
        var inProgress: Boolean = false

        /**
         * Returns false only from START when no job was running and no retry is pending; every
         * other case returns true.
         */
        @Synchronized
        fun updateJobState(type: AbstractJob.JobState): Boolean {
            when (type) {
                AbstractJob.JobState.CLEAR_RETRY -> {
                    inProgress = true
                    retryDelay = 0
                }
                AbstractJob.JobState.RETRY -> {
                    retryDelay = if (retryDelay == 0) 60 else minOf(retryDelay * 2, 3600)
                    Logger2.info("ActiveSensorUpload retry delay %d", retryDelay)
                }
                AbstractJob.JobState.START -> {
                    if (inProgress || retryDelay != 0) {
                        return true
                    }
                    inProgress = true
                    return false
                }
                AbstractJob.JobState.DONE -> {
                    inProgress = false
                    retryDelay = 0
                }
            }
            return true
        }

        @JvmStatic
        fun schedule(context: Context) {
            if (!updateJobState(AbstractJob.JobState.START)) {
                Logger2.info("Scheduling active sensor upload job")
                updateJobState(AbstractJob.JobState.CLEAR_RETRY)
                WorkScheduler.cancel(context, ACTIVE_SENSOR_UPLOAD_TAG)
                WorkScheduler.schedule(context, ActiveSensorUploadJob::class.java, ACTIVE_SENSOR_UPLOAD_TAG, null, null)
                return
            }
            Logger2.info("Skipping active sensor upload scheduling because a job is running or waiting to retry")
        }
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
            updateJobState(AbstractJob.JobState.RETRY)
            WorkScheduler.scheduleRetry(applicationContext, ActiveSensorUploadJob::class.java, ACTIVE_SENSOR_UPLOAD_TAG, "ActiveSensorUploadJob failure", e, retryDelay.toLong())
        }
        Result.success()
    }
}
