/*
 * Exercises the copy of the older app's data into this app's database, through
 * DataMigrationActivity and OlderAppMigrationService. Robolectric fakes the free space, the
 * installed package and the service bind. The helpers share state through the app's files.
 * migrationPending writes the preference keys that mark an interrupted migration, olderNotes seeds
 * the service's notes database, and appNoteComments reads back what reached the app's notes table.
 * freshDatabase must run before any copy, so the copy writes into this test's database. The cases
 * cover a resumed start whose package signature fails, the two copy steps called directly, and a
 * refusal for low space.
 */
package com.torvodor.app.ui.common

import android.content.ComponentName
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.ServiceInfo
import android.content.pm.Signature
import android.database.sqlite.SQLiteDatabase
import android.widget.TextView
import com.freestylelibre.app.es.R
import com.j256.ormlite.android.apptools.OpenHelperManager
import com.torvodor.app.core.App
import com.torvodor.app.database.AppDatabaseImpl
import com.torvodor.app.database.DatabaseHelper
import com.torvodor.app.ui.SplashActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowStatFs
import standin.datamigration.OlderAppMigrationService
import testsupport.StandIns
import testsupport.StartPath
import unnamed.AppDatabase
import unnamed.FinalCopyCallback
import unnamed.InitialCopyCallback
import unnamed.MigrationServiceCall
import unnamed.ResetCallbackHolder
import java.io.File

/** The migration of the older app's data, against its stand-in. */
@RunWith(RobolectricTestRunner::class)
class DataMigrationJobsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Holds the migration's hash keys and its done flag; mode 0 is MODE_PRIVATE.
     */
    private val prefs get() = app.getSharedPreferences("DataMigrationActivityPrefs", 0)
    private val olderApp = "com.torvodor.app.older"
    private val serviceName = "com.freestylelibre.app.datamigration.DataMigrationService"

    /**
     * Robolectric's StatFs counts 4096-byte blocks, so 256 blocks make one MiB. freeSpace(64)
     * registers 16384 total, free and available blocks, which is 64 MiB.
     */
    private fun freeSpace(mebibytes: Int) = ShadowStatFs.registerStats(app.filesDir, mebibytes * 256, mebibytes * 256, mebibytes * 256)

    /** What an interrupted migration leaves: the hashes of the files its initial copy took. */
    private fun migrationPending() = prefs.edit().putString("sasSha1", "1f").putString("appSha1", "2e").apply()

    /** The stand-in's notes database (the older app's tables), holding one note. */
    private fun olderNotes(file: File, comment: String) {
        // The service's file may sit in a directory that does not exist yet, and opening the
        // database does not create parent directories.
        file.parentFile!!.mkdirs()
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL("CREATE TABLE IF NOT EXISTS notes(Id INTEGER PRIMARY KEY, timestampUTC INTEGER, timeZoneLocal TEXT, foodType TEXT, foodCarbs REAL, servingSize REAL, carbUnit TEXT, exerciseIntensity TEXT, exerciseMinutes INTEGER, deleted INTEGER, comment TEXT, fastInsulinDose REAL, slowInsulinDose REAL, isAssociatedToScan INTEGER)")
            db.execSQL("CREATE TABLE IF NOT EXISTS deletedNotes(Id INTEGER PRIMARY KEY, note_id INTEGER)")
            // CONFLICT_REPLACE on the fixed Id 7 makes a second call overwrite the same row. The
            // copy test uses this to edit the note between its two copies.
            db.insertWithOnConflict("notes", null, ContentValues().apply {
                put("Id", 7); put("timestampUTC", 1_600_000_000_000L); put("timeZoneLocal", "Europe/Berlin")
                put("foodType", "LUNCH"); put("foodCarbs", 40.0); put("carbUnit", "GRAMS"); put("exerciseIntensity", "NONE")
                put("exerciseMinutes", 0); put("deleted", 0); put("comment", comment); put("isAssociatedToScan", 0)
            }, SQLiteDatabase.CONFLICT_REPLACE)
        }
    }

    /**
     * Reads the comment of the row with Id 7, read-only. The list is empty when the note was not
     * copied and has one entry when it was.
     */
    private fun appNoteComments(): List<String> =
        SQLiteDatabase.openDatabase(app.getDatabasePath(DatabaseHelper.DATABASE_NAME).path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            db.rawQuery("SELECT comment FROM notes WHERE Id = ?", arrayOf("7")).use { c ->
                generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList()
            }
        }

    /** The app's database in this test's data directory, as the app's start opens it (not an earlier test's). */
    private fun freshDatabase() {
        OpenHelperManager.setHelper(null)
        val database = AppDatabaseImpl(app)
        App.appComponent.appDatabaseProvider = ResetCallbackHolder<AppDatabase> { database }
        // Opening the writable database makes the open helper create the app's tables now, before
        // a copy writes into them.
        database.databaseHelper.writableDatabase
    }

    @Test
    fun pendingMigrationResumesAtStartAndTheStandInFailsTheSignatureCheck() {
        StandIns.connect(app)
        freeSpace(64)
        freshDatabase()
        // With both hash keys present, the migration counts as pending. So the Splash start below
        // routes to DataMigrationActivity with the finalCopy action.
        migrationPending()
        // the older app's stand-in is installed and its service answers a bind, but it is not
        // signed with the older app's certificate
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = olderApp
            signatures = arrayOf(Signature("0123456789abcdef"))
            services = arrayOf(ServiceInfo().apply { name = serviceName; packageName = olderApp })
        })
        val standIn = Robolectric.buildService(OlderAppMigrationService::class.java).create().get()
        olderNotes(standIn.fileOf(OlderAppMigrationService.NOTES_DATABASE), "older note")
        // Binding to the older app's component now returns this service's binder, while the
        // package installed above carries a signature the app's check does not accept.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(olderApp, serviceName), standIn.onBind(Intent()))

        val first = StartPath.awaitStarted(Robolectric.buildActivity(SplashActivity::class.java).setup().get())
        assertEquals(DataMigrationActivity::class.java.name, first.component!!.className)
        assertEquals("finalCopy", first.action)
        val screen = Robolectric.buildActivity(DataMigrationActivity::class.java, first).setup().get()
        val next = StartPath.awaitStarted(screen)

        // No note was copied, yet the migration is no longer pending, is marked done, and the
        // start goes on to the configuration download. A failed signature check therefore ends the
        // migration instead of leaving it to retry.
        assertTrue(appNoteComments().isEmpty())
        assertFalse(DataMigrationActivity.isMigrationPending(app))
        assertTrue(prefs.getBoolean("done", false))
        assertTrue(screen.isFinishing)
        assertEquals(AppConfigurationDownloadActivity::class.java.name, next.component!!.className)
    }

    /** ORMLite keeps its database helper in a static, across the tests of this JVM: the copy closed it. */
    @After
    fun forgetTheDatabaseHelper() = OpenHelperManager.setHelper(null)

    @Test
    fun copyStepsTakeTheStandInsNotesIntoTheAppDatabase() {
        freeSpace(64)
        freshDatabase()
        val standIn = Robolectric.buildService(OlderAppMigrationService::class.java).create().get()
        val notes = standIn.fileOf(OlderAppMigrationService.NOTES_DATABASE)
        olderNotes(notes, "older note")
        standIn.fileOf(OlderAppMigrationService.SENSOR_DATABASE).writeBytes(byteArrayOf(1, 2, 3))
        // a screen with no step to run (no action) hosts the steps
        val screen = Robolectric.buildActivity(DataMigrationActivity::class.java, Intent(app, DataMigrationActivity::class.java)).setup().get()
        // One binder serves both copy steps.
        val binder = standIn.onBind(Intent())

        // The initial copy takes the notes row, and the sensor file's bytes into sas.db, and
        // leaves the migration pending for its final copy.
        assertTrue(MigrationServiceCall(1, InitialCopyCallback(2, screen), binder).call())
        assertEquals(listOf("older note"), appNoteComments())
        assertTrue(app.getDatabasePath("sas.db").readBytes().contentEquals(byteArrayOf(1, 2, 3)))
        assertTrue(DataMigrationActivity.isMigrationPending(app))

        // the note changed in the older app after the initial copy: the final copy takes it again
        olderNotes(notes, "edited note")
        // The final copy takes the edited row again and clears the pending mark.
        assertTrue(MigrationServiceCall(1, FinalCopyCallback(4, screen), binder).call())
        assertEquals(listOf("edited note"), appNoteComments())
        assertFalse(DataMigrationActivity.isMigrationPending(app))
    }

    @Test
    fun tooLittleSpaceShowsTheMessageAndItsButtonClosesTheScreen() {
        // With 19 MiB free, the finalCopy screen shows the space message instead of copying.
        freeSpace(19)
        migrationPending()
        val screen = Robolectric.buildActivity(DataMigrationActivity::class.java,
            Intent(app, DataMigrationActivity::class.java).setAction("finalCopy")).setup().get()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(app.getString(R.string.insufficientSpaceMessage),
            dialog.findViewById<TextView>(R.id.ll_alertDialog_message).text.toString())

        dialog.findViewById<android.view.View>(R.id.ll_alertDialog_accept).performClick()
        StartPath.idle()
        assertTrue(screen.isFinishing)
        assertNull(shadowOf(screen).nextStartedActivity)
        // The hash keys stay, so the next start routes to the migration again.
        assertTrue(DataMigrationActivity.isMigrationPending(app))
    }
}
