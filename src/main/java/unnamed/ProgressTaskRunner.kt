package unnamed

import android.app.Activity
import android.app.Dialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.cancellation.CancellationException

/**
 * Runs a blocking task off the main thread while a progress dialog shows, then, on the main
 * thread, closes the dialog and hands on: onSuccess after the task, onFailure with its error.
 */
class ProgressTaskRunner private constructor() {
    companion object {
        /** Starts the task in the scope (the screen's); the returned job cancels it. */
        fun run(
            scope: CoroutineScope,
            activity: Activity,
            name: String,
            progress: Dialog?,
            task: () -> Unit,
            onSuccess: () -> Unit,
            onFailure: (Throwable) -> Unit
        ): Job = scope.launch {
            Logger2.info("%s started on %s", name, activity.javaClass.simpleName)
            val error = try {
                withContext(Dispatchers.IO) { task() }
                null
            } catch (e: CancellationException) {
                DialogUtils.dismissSafely(progress, name)
                throw e
            } catch (e: Exception) {
                e
            }
            DialogUtils.dismissSafely(progress, name)
            if (error == null) {
                Logger2.info("%s done", name)
                onSuccess()
            } else {
                Logger2.error(error, "%s failed", name)
                onFailure(error)
            }
        }
    }
}
