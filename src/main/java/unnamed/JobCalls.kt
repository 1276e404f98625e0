package unnamed

import android.content.Context
import androidx.work.ListenableWorker

/*
 * The names under which the background jobs call the app's helpers. Each one hands the call on
 * to the helper that does the work.
 */

/** A provider of the component (ResetCallbackHolder), as the consent upload keeps it. */
typealias InstanceProvider<T> = ResetCallbackHolder<T>

/** A stored setting (MutableValue), as the licence check keeps it. */
typealias StateSource<T> = MutableValue<T>

/** One consent answer to upload (ConsentUpdate). */
typealias ConsentRequest = ConsentUpdate

/** WorkScheduler under the name the sign-out upload uses. */
object WorkHelper {
    fun cancelByTag(context: Context?, tag: String) = WorkScheduler.cancel(context, tag)

    fun schedule(context: Context?, workerClass: Class<out ListenableWorker>, tag: String, message: String?, error: Throwable?) =
        WorkScheduler.schedule(context, workerClass, tag, message, error)

    fun scheduleRetry(context: Context?, workerClass: Class<out ListenableWorker>, tag: String, message: String?, error: Throwable?, delaySeconds: Long) =
        WorkScheduler.scheduleRetry(context, workerClass, tag, message, error, delaySeconds)
}
