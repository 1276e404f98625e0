/*
 * Sends a background sign-out request and records the result in preferences. A shared in-progress
 * flag and retry delay stop runs from overlapping. scheduleUpload claims the flag through
 * updateJobState and enqueues the worker. doWork takes its dependencies from App.component and
 * calls signOut only when a config file and a previous user token exist and the network is
 * reachable, then releases the flag with Done. Failures reschedule the worker with a delay that
 * grows on each Retry, and only updateJobState changes the flag and the delay.
 */
package com.torvodor.app.jobs

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.torvodor.app.core.App
import com.torvodor.app.network.NetworkService
import kotlinx.coroutines.coroutineScope
import unnamed.AppPreferences
import unnamed.ConfigStore
import unnamed.FirstStartStatus
import unnamed.Logger2
import unnamed.MutableValue
import unnamed.PreferenceEditors
import unnamed.ResetCallbackHolder
import unnamed.TokenProvider
import unnamed.WorkHelper

class SignOutUploadJob(context: Context, workerParams: WorkerParameters) : CoroutineWorker(context, workerParams) {

    /**
     * Filled from App.component at the start of doWork and null before that, so every use goes
     * through ?. and either falls back to false or skips the call.
     */
    var accountId: MutableValue<String>? = null
    var networkService: ResetCallbackHolder<NetworkService>? = null
    var configStore: ConfigStore? = null
    var networkReachable: ResetCallbackHolder<Boolean>? = null

    override suspend fun doWork(): Result = coroutineScope {
        Logger2.info("NewYu starting method doWork()")
        val component = App.component
        accountId = component.accountIdProvider.get()
        networkService = component.networkServiceProvider
        configStore = component.configStoreProvider.get()
        networkReachable = component.networkReachableProvider

        // A null config store sends the job straight to success without signing out, while a null
        // reachability holder counts as offline and leads to a retry.
        val configFilePresent = configStore?.isConfigFilePresent() ?: false
        val hasPreviousUserToken = TokenProvider.getPreviousUserToken(applicationContext) != null
        val isNetworkReachable = networkReachable?.get() ?: false
        Logger2.debug("configFilePresent: $configFilePresent, hasPreviousUserToken: $hasPreviousUserToken, isNetworkReachable: $isNetworkReachable")

        if (configFilePresent && hasPreviousUserToken) {
            if (isNetworkReachable) {
                try {
                    val response = networkService?.get()?.signOut()
                    if (response != null) {
                        // Waits inside the coroutine for the sign-out status. An exception here or
                        // in any later step of this block lands in the catch and triggers a retry.
                        val responseStatus = response.blockingGet()
                        if (responseStatus === NetworkService.ResponseStatus.SUCCESSFUL) {
                            // Clear resets retryDelay to 0, so the next failure starts again at 60
                            // seconds. It leaves uploadInProgress set until Done further down.
                            updateJobState(JobState.Clear)
                            App.firstStart.setStatus(FirstStartStatus.FIRST_START_III)

                            AppPreferences.setSignedOut(applicationContext, true)
                            // removing KEY_USER_TOKEN_PREVIOUS from preferences
                            PreferenceEditors.getEditor(applicationContext, true)?.remove("KEY_USER_TOKEN_PREVIOUS")?.apply()

                            val fetchedAccountId = accountId?.get()
                            if (fetchedAccountId != null) {
                                AppPreferences.setAccountId(fetchedAccountId, "accountId")
                            }
                            // if the accountId is null or blank, sent an additional network call to get accountId and save it in shared preference
                            if (fetchedAccountId.isNullOrBlank()) {
                                Logger2.debug("accountId isNullOrBlank... Setting shared preference now")
                                val accountIdResponse = networkService?.get()?.getProfile()?.blockingGet()
                                accountId?.set(accountIdResponse?.accountId ?: "")
                            }

                            updateJobState(JobState.Done)
                            Logger2.info(
                                """
                                Finished signOut:
                                hasPreviousUserToken=${TokenProvider.getPreviousUserToken(applicationContext) != null}
                                hasCurrentUserToken=${TokenProvider.getCurrentUserToken(applicationContext) != null}
                                """.trimIndent()
                            )
                        } else {
                            Logger2.warn("NetworkService did not complete successfully; response=$responseStatus")
                        }
                    }
                } catch (t: Throwable) {
                    Logger2.debug("Upload failed: " + t.message + " -> " + t.cause)
                    // Retry grows the delay: 0 becomes 60, and each later failure doubles it up to
                    // 3600. For example, 1920 doubles to 3840 and is capped at 3600.
                    updateJobState(JobState.Retry)
                    Logger2.debug("NewYu signout retry delay of %d seconds", retryDelay)
                    // Enqueues a fresh run after retryDelay seconds, while this run still falls
                    // through to Done and reports success.
                    WorkHelper.scheduleRetry(applicationContext, SignOutUploadJob::class.java, SIGNOUT_UPLOAD_TAG, "signout.delete() failure", t, retryDelay.toLong())
                }
            } else {
                Logger2.debug("No network, retry")
                // Returns before Done, so uploadInProgress stays set if scheduleUpload set it, and
                // scheduleUpload keeps reporting busy until a later run finishes.
                return@coroutineScope Result.retry()
            }
        }

        // Reached on every path except the offline retry: after a success (a second Done), a
        // non-successful status, a null response, a caught failure, or when the config file or
        // previous token is missing.
        updateJobState(JobState.Done)
        Result.success()
    }

    private enum class JobState { Clear, Retry, Scheduled, Done }

    companion object {
        private const val SIGNOUT_UPLOAD_TAG = "signout_upload_tag"
        /**
         * Seconds to wait before the next retry, where 0 means no failure since the last Clear or
         * Scheduled.
         */
        private var retryDelay = 0
        /**
         * Set by Scheduled and Clear and cleared only by Done. While it is set, scheduleUpload
         * skips scheduling.
         */
        private var uploadInProgress = false
        /**
         * When cancelled, the call counts as busy, so nothing is cancelled or scheduled.
         */
        fun scheduleUpload(context: Context, cancelled: Boolean) {
            // Scheduled checks the flag and claims it in one synchronized call, so only one of
            // several concurrent callers can get false and go on to schedule.
            val wasBusy = if (cancelled) true else updateJobState(JobState.Scheduled)
            if (!wasBusy) {
                Logger2.debug("NewYu Scheduling signout upload job")
                updateJobState(JobState.Clear)
                // Drops any work queued under the tag before enqueuing the new worker.
                WorkHelper.cancelByTag(context, SIGNOUT_UPLOAD_TAG)
                WorkHelper.schedule(context, SignOutUploadJob::class.java, SIGNOUT_UPLOAD_TAG, null, null)
            } else {
                Logger2.debug("Skipping signout upload scheduling because job already running")
            }
        }

        /**
         * @return busy
         */
        @Synchronized
        private fun updateJobState(type: JobState): Boolean {
            when (type) {
                JobState.Clear -> {
                    uploadInProgress = true
                    retryDelay = 0
                    Logger2.debug("Clear retry count %d", retryDelay)
                }
                JobState.Retry -> {
                    retryDelay = if (retryDelay == 0) {
                        60
                    } else {
                        retryDelay *= 2
                        if (retryDelay > 3600) 3600 else retryDelay
                    }
                    Logger2.debug("NewYu signout update retry count %d", retryDelay)
                }
                JobState.Scheduled -> {
                    if (uploadInProgress) {
                        Logger2.warn("Job already in progress")
                        return true
                    }
                    uploadInProgress = true
                    retryDelay = 0
                    return false
                }
                JobState.Done -> {
                    Logger2.debug("Job upload done")
                    uploadInProgress = false
                    return true
                }
            }
            return true
        }
    }
}
