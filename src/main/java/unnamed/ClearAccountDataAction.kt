package unnamed

import android.content.Context
import com.torvodor.app.jobs.ConsentResponseUploadJob
import kotlinx.coroutines.CoroutineScope

/**
 * Background part of wiping the previous user's data: drops the consent and sign-out uploads still
 * queued for that user.
 */
class ClearAccountDataAction(private val context: Context?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        for (tag in ConsentResponseUploadJob.uploadTags) {
            WorkScheduler.cancel(context, tag)
        }
        WorkScheduler.cancel(context, "signout_upload_tag")
        Logger2.info("Queued uploads of the previous user cancelled")
    }
}
