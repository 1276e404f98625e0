package com.torvodor.app.jobs

import android.content.Context
import androidx.work.ListenableWorker

import unnamed.Logger2
import unnamed.WorkScheduler

/**
 * The in-progress and retry bookkeeping of one upload job (data, active sensor): a failed upload is
 * queued again after a delay that doubles from 60 seconds up to an hour.
 */
class UploadJobState(private val name: String) {
    var retryDelay: Int = 0
        private set
    private var inProgress: Boolean = false

    /**
     * Returns false only from START when no job was running and no retry is pending; every
     * other case returns true.
     */
    @Synchronized
    fun update(type: AbstractJob.JobState): Boolean {
        when (type) {
            AbstractJob.JobState.CLEAR_RETRY -> {
                inProgress = true
                retryDelay = 0
            }
            AbstractJob.JobState.RETRY -> {
                retryDelay = if (retryDelay == 0) 60 else minOf(retryDelay * 2, 3600)
                Logger2.info("%s retry delay %d", name, retryDelay)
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

    /** Queues the job unless one is running or waiting to retry. */
    fun schedule(context: Context, job: Class<out ListenableWorker>, tag: String) {
        if (!update(AbstractJob.JobState.START)) {
            Logger2.info("Scheduling %s job", name)
            update(AbstractJob.JobState.CLEAR_RETRY)
            WorkScheduler.cancel(context, tag)
            WorkScheduler.schedule(context, job, tag, null, null)
            return
        }
        Logger2.info("Skipping %s scheduling because a job is running or waiting to retry", name)
    }

    /** Ends a failed run: the delay grows and the job is queued again after it. */
    fun retry(context: Context, job: Class<out ListenableWorker>, tag: String, e: Throwable) {
        update(AbstractJob.JobState.RETRY)
        WorkScheduler.scheduleRetry(context, job, tag, "${job.simpleName} failure", e, retryDelay.toLong())
    }
}
