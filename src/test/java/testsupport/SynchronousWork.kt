package testsupport

import android.content.Context
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import kotlinx.coroutines.Dispatchers

/** WorkManager for a test: enqueued work runs at once on the calling thread, coroutine workers included. */
object SynchronousWork {
    @JvmStatic
    fun start(context: Context) {
        WorkManagerTestInitHelper.initializeTestWorkManager(
            context, Configuration.Builder().setExecutor(SynchronousExecutor())
                .setWorkerCoroutineContext(Dispatchers.Unconfined).build()
        )
    }
}
