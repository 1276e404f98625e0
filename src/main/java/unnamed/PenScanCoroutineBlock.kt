package unnamed

import android.nfc.Tag
import com.torvodor.app.ui.common.BaseActivity
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * The coroutine a base screen launches to read a pen: the pen service reads the tag (null: a mock
 * scan) and reports to the consumer's result or error handler.
 */
class PenScanCoroutine(
    private val penAbstractionService: PenAbstractionService,
    private val activity: BaseActivity,
    private val tag: Tag?,
    private val consumer: Consumer,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        Logger2.debug("[NFC] Reading pen tag %s", tag)
        penAbstractionService.scanMeta(activity.applicationContext, tag, consumer)
    }
}
