package unnamed

import com.torvodor.app.core.App
import com.torvodor.app.database.AppDatabaseImpl
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * Wipes the app's stored data when the account service says it must be wiped: the local database
 * and both preference stores are emptied.
 */
class WipeAppDataTask(
    private val repository: DataRepository?,
    private val app: App,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        Logger2.warn("Wiping the app data (repository present: %s)", repository != null)
        (app.appDatabase as? AppDatabaseImpl)?.databaseHelper?.clearAll()
        PreferenceEditors.getEditor(app, false)?.clear()?.commit()
        PreferenceEditors.getEditor(app, true)?.clear()?.commit()
        Logger2.warn("App data wiped")
    }
}
