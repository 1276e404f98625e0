package unnamed

import android.content.Context
import androidx.work.Configuration
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit

/**
 * Queues the app's background jobs on WorkManager. Every job carries its tag, so it can be
 * cancelled by tag; its int arguments travel under "data". The jobs check the network themselves.
 */
object WorkScheduler {
    const val KEY_DATA = "data"

    private fun workManager(context: Context): WorkManager {
        // The app has no merged manifest, so WorkManager's start-up provider never runs.
        if (!WorkManager.isInitialized()) {
            WorkManager.initialize(context.applicationContext ?: context, Configuration.Builder().build())
        }
        return WorkManager.getInstance(context)
    }

    private fun request(
        worker: Class<out ListenableWorker>,
        tag: String,
        delaySeconds: Long,
        data: IntArray?
    ): OneTimeWorkRequest {
        val builder = OneTimeWorkRequest.Builder(worker)
            .addTag(tag)
        if (delaySeconds > 0) {
            builder.setInitialDelay(delaySeconds, TimeUnit.SECONDS)
        }
        if (data != null) {
            builder.setInputData(Data.Builder().putIntArray(KEY_DATA, data).build())
        }
        return builder.build()
    }

    /** Cancels every queued or running job with this tag; without a context nothing happens. */
    @JvmStatic
    fun cancel(context: Context?, tag: String) {
        if (context == null) return
        workManager(context).cancelAllWorkByTag(tag)
    }

    /**
     * Queues one run of worker now. message and error say why, for the log (both null for a
     * first run).
     */
    @JvmStatic
    @JvmOverloads
    fun schedule(
        context: Context?,
        worker: Class<out ListenableWorker>,
        tag: String,
        message: String?,
        error: Throwable?,
        data: IntArray? = null
    ) {
        if (context == null) {
            Logger2.warn("No context to schedule %s", tag)
            return
        }
        if (message != null) Logger2.info("Scheduling %s: %s (%s)", tag, message, error?.message)
        workManager(context).enqueue(request(worker, tag, 0, data))
    }

    /** Queues one run of worker under its tag, replacing any run still queued under it. */
    @JvmStatic
    @JvmOverloads
    fun scheduleUnique(
        context: Context?,
        worker: Class<out ListenableWorker>,
        tag: String,
        message: String?,
        data: IntArray? = null
    ) {
        if (context == null) {
            Logger2.warn("No context to schedule %s", tag)
            return
        }
        Logger2.info("Scheduling %s (on %s)", tag, message)
        workManager(context).enqueueUniqueWork(tag, ExistingWorkPolicy.REPLACE, request(worker, tag, 0, data))
    }

    /** Queues a new run of worker after delaySeconds, because the last run failed with error. */
    @JvmStatic
    @JvmOverloads
    fun scheduleRetry(
        context: Context?,
        worker: Class<out ListenableWorker>,
        tag: String,
        message: String?,
        error: Throwable?,
        delaySeconds: Long,
        data: IntArray? = null
    ) {
        if (context == null) {
            Logger2.warn("No context to retry %s", tag)
            return
        }
        Logger2.warn("%s: %s; retry in %d s", message, error?.toString(), delaySeconds)
        workManager(context).enqueue(request(worker, tag, delaySeconds, data))
    }
}
