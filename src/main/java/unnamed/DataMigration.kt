package unnamed

import android.app.Dialog
import android.content.DialogInterface
import android.os.IBinder
import com.torvodor.app.database.DatabaseHelper
import com.torvodor.app.ui.common.DataMigrationActivity
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import java.io.File
import java.security.MessageDigest
import java.util.concurrent.Callable

// The steps of DataMigrationActivity's migration from the older app. The first constructor number
// of each is its call site's number in the activity; it changes nothing.

/** The files taken from the older app, with their SHA-1 hashes. */
class MigratedFiles(val notesFile: File, val appSha1: String, val sasSha1: String)

/** Copies the older app's two databases over: the notes to a cache file, the sensor data to the sensor database. */
fun DataMigrationActivity.copyFromOlderApp(service: IDataMigrationService): MigratedFiles {
    val dir = File(cacheDir, "migration").apply { mkdirs() }
    val notes = File(dir, "notes.db")
    copyUriToFile(service.notesDatabase, notes)
    val sensorData = getDatabasePath(SENSOR_DATABASE)
    sensorData.parentFile?.mkdirs()
    copyUriToFile(service.sensorDatabase, sensorData)
    return MigratedFiles(notes, sha1Of(notes), sha1Of(sensorData))
}

private const val SENSOR_DATABASE = "sas.db"

/** The SHA-1 of the file's bytes, as lower-case hex. */
fun sha1Of(file: File): String {
    val digest = MessageDigest.getInstance("SHA-1")
    file.inputStream().use { input ->
        val buffer = ByteArray(8192)
        while (true) {
            val n = input.read(buffer)
            if (n < 0) break
            digest.update(buffer, 0, n)
        }
    }
    return digest.digest().joinToString("") { "%02x".format(it) }
}

/**
 * The initial copy (while the older app is still in use): takes its data, copies its notes into
 * the app's database and keeps the files' hashes, so the migration stays pending for the final copy.
 */
class InitialCopyCallback(private val site: Int, private val activity: DataMigrationActivity) : DataMigrationActivity.ServiceCallback {
    override fun handle(service: IDataMigrationService) {
        Logger2.info("Initial data copy (%d)", site)
        val files = activity.copyFromOlderApp(service)
        activity.copyNotesDatabase(files.notesFile, activity.getDatabasePath(DatabaseHelper.DATABASE_NAME))
        activity.saveSha1Hashes(files.sasSha1, files.appSha1)
    }
}

/**
 * The final copy: takes the older app's data again; notes changed since the initial copy (another
 * hash) are copied again. The hashes are then cleared: the migration is over.
 */
class FinalCopyCallback(private val site: Int, private val activity: DataMigrationActivity) : DataMigrationActivity.ServiceCallback {
    override fun handle(service: IDataMigrationService) {
        Logger2.info("Final data copy (%d)", site)
        val stored = activity.getSharedPreferences("DataMigrationActivityPrefs", 0).getString("appSha1", null)
        val files = activity.copyFromOlderApp(service)
        if (files.appSha1 != stored) {
            activity.copyNotesDatabase(files.notesFile, activity.getDatabasePath(DatabaseHelper.DATABASE_NAME))
        }
        activity.saveSha1Hashes(null, null)
    }
}

/** Runs the migration step on the bound service (off the main thread); true once it is done. */
class MigrationServiceCall(
    private val site: Int,
    private val callback: DataMigrationActivity.ServiceCallback,
    private val binder: IBinder
) : Callable<Boolean> {
    override fun call(): Boolean {
        Logger2.debug("Calling the data migration service (%d)", site)
        callback.handle(IDataMigrationService.Stub.asInterface(binder))
        return true
    }
}

/** After a migration step: the next screen of the start. */
class MigrationSuccessConsumer(private val site: Int, private val connection: DataMigrationActivity.MigrationConnection) : Consumer<Any> {
    override fun accept(result: Any) {
        Logger2.info("Data migration step done (%d): %s", site, result)
        connection.outer.finishMigration()
    }
}

/** Closes the progress dialog once the migration step ended. */
class DialogDismissAction(private val dialog: Dialog?, private val site: Int) : Action {
    override fun run() {
        DialogUtils.dismissSafely(dialog, "data migration ($site)")
    }
}

/** Unbinds the migration service once the migration step ended. */
class ConnectionCleanupAction(private val site: Int, private val connection: DataMigrationActivity.MigrationConnection) : Action {
    override fun run() {
        Logger2.debug("Unbinding the data migration service (%d)", site)
        connection.outer.unbindService(connection)
    }
}

/** The insufficient-space dialog's button: the screen closes, so the user can free space first. */
class DialogButtonCallback(private val site: Int, private val activity: DataMigrationActivity) : (DialogInterface, Int) -> Unit {
    override fun invoke(dialog: DialogInterface, which: Int) {
        Logger2.debug("Data migration stopped for lack of space (%d)", site)
        activity.finish()
    }
}
