/*
 * Runs an Android licensing check in a background worker and uses a shared inProgress flag against
 * duplicate scheduling. schedule asks updateJobState(START) whether a job may be queued. A false
 * answer, given only when nothing is in progress and no retry delay is set, leads to cancelling
 * and re-queuing the single tagged job. doWork builds the checker with the configured public key,
 * subscribes to a Completable wrapping it and then clears the state with DONE.
 */
package com.torvodor.app.jobs

import android.content.Context

import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

import com.google.android.vending.licensing.LicenseChecker
import com.torvodor.app.core.App

import kotlinx.coroutines.coroutineScope

import unnamed.DelegatingCallback
import unnamed.DispatchAdapter
import unnamed.Logger2
import unnamed.SwitchingCallback
import unnamed.WorkScheduler
import io.reactivex.Completable
import unnamed.ConfigKey
import unnamed.LicensePolicy
import unnamed.StateSource

class LicenseCheckJob(context: Context, workerParams: WorkerParameters) : CoroutineWorker(context, workerParams) {

    var licenseChecker: Completable? = null
    var enabledProvider: StateSource<Boolean>? = null

    companion object {
        @JvmField
        var retryDelay: Int = 0
        @JvmField
        var inProgress: Boolean = false

        /**
         * Returns false only from START when inProgress was false and retryDelay was 0. START sets
         * inProgress even when it then returns true, and every other state returns true. RETRY
         * sets a fixed 60-second delay instead of growing it.
         */
        @Synchronized
        fun updateJobState(type: AbstractJob.JobState): Boolean {
            when (type) {
                AbstractJob.JobState.CLEAR_RETRY -> {
                    inProgress = true
                    retryDelay = 0
                    Logger2.i("Clear retry count $retryDelay")
                }
                AbstractJob.JobState.RETRY -> {
                    retryDelay = 60
                    Logger2.i("LicenseCheck retry count $retryDelay")
                }
                AbstractJob.JobState.START -> if (inProgress) {
                    Logger2.w("Job already in progress")
                    return true
                } else {
                    inProgress = true
                    if (retryDelay == 0) {
                        return false
                    }
                }
                AbstractJob.JobState.DONE -> {
                    Logger2.i("Job upload done")
                    inProgress = false
                    retryDelay = 0
                    return true
                }
            }
            return true
        }

        fun schedule(context: Context) {
            if (!updateJobState(AbstractJob.JobState.START)) {
                Logger2.i("LicenseCheck scheduling job")
                // START has already set inProgress, and CLEAR_RETRY keeps it set and zeroes the
                // delay before the earlier job under the tag is cancelled and a new one queued.
                updateJobState(AbstractJob.JobState.CLEAR_RETRY)
                WorkScheduler.cancel(context, "license_check_tag")
                WorkScheduler.scheduleUnique(context, LicenseCheckJob::class.java, "license_check_tag", "LicenseCheck failure", null)
                return
            }
            Logger2.i("Skipping license check scheduling because job already running")
        }
    }

    override suspend fun doWork(): Result = coroutineScope {
        val appComponent = App.appComponent
        val appModule = appComponent.appModule
        val checker = LicenseChecker(appModule.context, LicensePolicy(), App.appConfig.getString(ConfigKey.BASE64_PUBLIC_KEY))
        // doFinally runs SwitchingCallback with the checker once the Completable completes, fails
        // or is disposed.
        licenseChecker = Completable.create { emitter -> DelegatingCallback(appModule, checker).checkLicense(emitter) }
            .doFinally { SwitchingCallback(2, checker).run() }
        enabledProvider = appComponent.licenseEnabledProvider.get()
        Logger2.i("performing license check")
        licenseChecker?.subscribe({ DispatchAdapter(4, this@LicenseCheckJob).run() }, { SwitchingCallback(0, this@LicenseCheckJob).accept(it) })
        // Runs as soon as subscribe() returns, clearing inProgress and retryDelay so the next schedule()
        // can enqueue. The result is success regardless.
        updateJobState(AbstractJob.JobState.DONE)
        Result.success()
    }
}
