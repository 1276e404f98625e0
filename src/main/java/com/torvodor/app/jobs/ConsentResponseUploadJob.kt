/*
 * Uploads a user's accept or reject answer for one of three consent kinds, and retries with
 * growing delays when the upload fails. scheduleUpload records the pending answer in preferences
 * as "accept" or "reject" and resets that kind's slot in the shared inProgress and retryDelays
 * arrays. It then requests a fast data upload and queues a worker under the kind's tag, with the
 * enum ordinal as input. doWork reads that ordinal back and re-reads the preference. It sends the
 * request and, on success, writes "no" to the preference; on error it queues a retry with the
 * delay updateJobState computes.
 */
package com.torvodor.app.jobs

import android.content.Context

import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

import com.torvodor.app.core.App
import com.torvodor.app.database.AppDatabaseImpl
import com.torvodor.app.network.NetworkService

import kotlinx.coroutines.coroutineScope

import unnamed.AgreementType
import unnamed.ConsentState
import unnamed.Logger2
import unnamed.PreferenceEditors
import unnamed.WorkScheduler
import unnamed.ConsentRequest
import unnamed.InstanceProvider

class ConsentResponseUploadJob(context: Context, workerParams: WorkerParameters) : CoroutineWorker(context, workerParams) {

    /**
     * Its ordinal is the index into inProgress, retryDelays and uploadTags and the value carried
     * in the job input, so reordering the constants shifts all three.
     */
    enum class ConsentType {
        HIPAA, RWE, PEN
    }

    var networkServiceProvider: InstanceProvider<NetworkService>? = null
    var enabledProvider: InstanceProvider<Boolean>? = null

    companion object {
        /**
         * With doCheck true, the stored answer is read and the method returns early when none is
         * pending, so an earlier answer is re-sent rather than overwritten; with doCheck false,
         * isAccept becomes the pending answer. On both paths the queued job for this kind's tag is
         * cancelled before the new one is scheduled.
         */
        fun scheduleUpload(context: Context?, consentType: ConsentType, isAccept: Boolean, doCheck: Boolean) {
            Logger2.i("NewYu Scheduling consent upload job: $consentType")
            if (doCheck) {
                val consentValue =
                    when (consentType) {
                        ConsentType.HIPAA -> PreferenceEditors.getPreferences(context, false)?.getString("hipaa_consent_upload_requested", "") ?: ""
                        ConsentType.RWE -> PreferenceEditors.getPreferences(context, false)?.getString("rwe_consent_upload_requested", "") ?: ""
                        ConsentType.PEN -> PreferenceEditors.getPreferences(context, false)?.getString("pen_consent_upload_requested", "") ?: ""
                    }
                // The empty default covers a key never written, and "no" is what doWork writes
                // after a successful upload.
                if (consentValue == "no" || consentValue == "")
                {
                    Logger2.i("No upload pending for %s", consentType)
                    return
                }
            }
            else
            {
                val consentAcceptValue = if (isAccept) { "accept" } else { "reject" }
                val type = when (consentType) {
                    ConsentType.HIPAA -> "hipaa_consent_upload_requested"
                    ConsentType.RWE -> "rwe_consent_upload_requested"
                    ConsentType.PEN -> "pen_consent_upload_requested"
                }
                PreferenceEditors.getEditor(context, false)?.apply {
                    putString(type, consentAcceptValue)
                    apply()
                }
            }
            // Marks the kind in progress and zeroes its delay before any job is queued, so a retry
            // cycle left from an earlier answer restarts at 60 seconds on the next failure.
            updateJobState(AbstractJob.JobState.CLEAR_RETRY, consentType.ordinal)
            // A one-element array holding the ordinal, e.g. [1] for RWE, passed as the job input
            // whose element 0 doWork reads as the type.
            val loadCodeMap = IntArray(1)
            for (index in 0 until loadCodeMap.size) {
                loadCodeMap[index] = consentType.ordinal
            }

            if (context != null) {
                // Do fast upload
                val database = App.fromContext(context)?.appDatabase as? AppDatabaseImpl
                // Setting forceUpload on the stored upload-sent record and then scheduling
                // DataUploadJob starts a general data upload; both need a context, so with a null
                // context only the consent job is queued.
                database?.let {
                    val uploadDataSent = it.uploadDataSent()
                    uploadDataSent.forceUpload = true
                    it.update(uploadDataSent)
                }
                DataUploadJob.Companion.schedule(context)
            }

            WorkScheduler.cancel(context, uploadTags[consentType.ordinal])
            WorkScheduler.schedule(
                context,
                ConsentResponseUploadJob::class.java,
                uploadTags[consentType.ordinal],
                null,
                null,
                loadCodeMap
            )
        }

        @JvmField
        var inProgress = booleanArrayOf(false, false, false)
        @JvmField
        var retryDelays = intArrayOf(0, 0, 0)

        // the tags for the scheduled consent upload jobs
        @JvmField
        var uploadTags = arrayOf("hipaa_upload_tag", "rwe_upload_tag", "pen_upload_tag")

        /**
         * Synchronized on the companion so calls from scheduleUpload and from doWork do not
         * interleave changes to the shared arrays. RETRY starts at 60 seconds and doubles up to a
         * cap of 3600: 60, 120, 240, 480, 960, 1920, then 3600 because 3840 exceeds it. START sets
         * inProgress only when it was false, and DONE clears both the flag and the delay.
         */
        @Synchronized
        fun updateJobState(type: AbstractJob.JobState, index:Int) {
            when (type) {
                AbstractJob.JobState.CLEAR_RETRY -> {
                    inProgress[index] = true
                    retryDelays[index] = 0
                    Logger2.d("Clear retry count %d", retryDelays[index])
                }
                AbstractJob.JobState.RETRY -> {
                    if (retryDelays[index] == 0) {
                        // Start with 1 minutes
                        retryDelays[index] = 60
                    } else {
                        // maximum = 1 hour
                        retryDelays[index] = retryDelays[index] * 2
                        if (retryDelays[index] > 3600) {
                            retryDelays[index] = 3600
                        }
                    }
                    Logger2.i("NewYu Update hipaa retry count %d", retryDelays[index])
                }
                AbstractJob.JobState.START -> {
                    if (inProgress[index]) {
                        Logger2.w("Job already in progress")
                    } else
                        inProgress[index] = true
                }
                AbstractJob.JobState.DONE -> {
                    Logger2.i("Job upload done (%d)", index)
                    inProgress[index] = false
                    retryDelays[index] = 0
                }
            }
        }
    }

    override suspend fun doWork(): Result = coroutineScope {
        Logger2.d("NewYu consent upload starting method doWork()")
        networkServiceProvider = App.appComponent.networkServiceProvider
        enabledProvider = App.appComponent.enabledProvider
        // A missing key or a value of another type leaves loadCodeMap null, so type becomes -1 and
        // the job fails without a retry.
        val loadCodeMap = (inputData.keyValueMap["data"] as? Array<Int>)
        val type = loadCodeMap?.get(0) ?: -1

        if (type == -1) {
            Logger2.w("Missing arguments to upload job")
            Result.failure()
        } else {
            // A null provider counts as disabled; when disabled, the pending answer is neither
            // sent nor retried, the job still ends with DONE and success, and the preference stays
            // pending for a later scheduleUpload with doCheck.
            val enabled = enabledProvider?.get() ?: false
            // These defaults stay in place when type matches no constant, and the empty value then
            // takes the no-upload-pending branch.
            var consentType = AgreementType.HIPAA
            var consentValue = ""
            var retryScheduled = false
            if (type == ConsentType.RWE.ordinal) {
                consentType = AgreementType.REAL_WORLD_EVIDENCE
                consentValue = PreferenceEditors.getPreferences(applicationContext, false)?.getString("rwe_consent_upload_requested", "") ?: ""
            } else if (type == ConsentType.HIPAA.ordinal) {
                consentType = AgreementType.HIPAA
                consentValue = PreferenceEditors.getPreferences(applicationContext, false)?.getString("hipaa_consent_upload_requested", "") ?: ""
            }
            else if (type == ConsentType.PEN.ordinal) {
                consentType = AgreementType.NOVO_PRODUCT_SHARING
                consentValue = PreferenceEditors.getPreferences(applicationContext, false)?.getString("pen_consent_upload_requested", "") ?: ""
            }
            if (consentValue != "no" && consentValue != "") {
                // Any stored value other than "accept", such as "reject", maps to DECLINED.
                val consentState = if (consentValue == "accept") ConsentState.ACCEPTED else ConsentState.DECLINED

                Logger2.i("Consent type: $consentType, status: $consentState")
                if (consentState != ConsentState.EMPTY) {
                    if (enabled) {
                        val consentRequest = ConsentRequest(consentState == ConsentState.ACCEPTED, consentType)
                        try {
                            val networkService = networkServiceProvider?.get()
                            val versionFuture = networkService?.updateConsent(consentRequest)
                            if (versionFuture != null) {
                                // Blocks this coroutine until the request finishes, and an
                                // exception from it lands in the catch below and queues a retry.
                                // If the service or its result is null, nothing is sent and no
                                // retry is queued, and the job finishes as success with the answer
                                // still pending.
                                versionFuture.blockingGet()
                                Logger2.i("Successful upload of consent to NewYu: %s %s", consentType.toString(), consentState.name)
                                // CLEAR_RETRY followed by DONE leaves inProgress false and the
                                // delay 0.
                                updateJobState(AbstractJob.JobState.CLEAR_RETRY, type)
                                updateJobState(AbstractJob.JobState.DONE, type)
                                // The consent value now holds the answer the service has, as a sign-in restores it.
                                val answer = if (consentState == ConsentState.ACCEPTED) System.currentTimeMillis() else 0L
                                // Clear the consent state
                                if (type == ConsentType.RWE.ordinal) {
                                    // Writing "no" marks the answer as sent, so a later
                                    // scheduleUpload with doCheck returns early and doWork skips
                                    // the upload.
                                    PreferenceEditors.getEditor(applicationContext, false)?.apply {
                                        putString("rwe_consent_upload_requested", "no")
                                        apply()
                                    }
                                    // Accepted answers store the current time in milliseconds and
                                    // declined ones store 0; PEN has only its preference reset.
                                    App.appComponent.rweConsentTimeProvider.get().set(answer)
                                }
                                else if (type == ConsentType.HIPAA.ordinal) {
                                    PreferenceEditors.getEditor(applicationContext, false)?.apply {
                                        putString("hipaa_consent_upload_requested", "no")
                                        apply()
                                    }
                                    App.appComponent.hipaaConsentTimeProvider.get().set(answer)
                                } else if (type == ConsentType.PEN.ordinal) {
                                    PreferenceEditors.getEditor(applicationContext, false)?.apply {
                                        putString("pen_consent_upload_requested", "no")
                                        apply()
                                    }
                                }
                            }
                        } catch (error: Throwable) {
                            // Keeps the final DONE from clearing inProgress and the delay just
                            // raised, so a further failure doubles from that delay instead of
                            // restarting at 60.
                            retryScheduled = true
                            updateJobState(AbstractJob.JobState.RETRY, type)
                            Logger2.i("Consent retry delay of %d seconds (%d)", retryDelays[type], type)
                            // Schedule a retry after the current delay
                            WorkScheduler.scheduleRetry(
                                applicationContext,
                                ConsentResponseUploadJob::class.java,
                                uploadTags[type],
                                "ConsentResponseUploadJob.delete() failure",
                                error,
                                retryDelays[type].toLong(),
                                intArrayOf(type))
                        }
                    }
                } else {
                    Result.retry()
                }
            }
            else
            {
                Logger2.i("No upload pending for %s", type)
            }
            // Runs on every path once type is known, except when a retry was scheduled, clearing
            // inProgress and the delay for this type.
            if (!retryScheduled) {
                updateJobState(AbstractJob.JobState.DONE, type)
            }
            // The job reports success even after a failure, since the retry runs as the separate
            // job queued through scheduleRetry.
            Result.success()
        }
    }
}
