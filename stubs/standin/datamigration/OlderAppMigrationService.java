// Stand-in for the older app's data migration service (a host program, another installed app): not
// that app, a plain service that hands over the data files it holds, so the migration screen can run.
// The migration screen only binds to a package signed with the older app's certificate; this
// stand-in is not, so that check still refuses it.
package standin.datamigration;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import java.io.File;

import unnamed.IDataMigrationService;

/**
 * Serves the files under files/older_app/ of its context: notes.db (the older app's notes
 * database, tables notes and deletedNotes) and sas.db (its sensor data).
 */
public class OlderAppMigrationService extends Service {
    public static final String DIRECTORY = "older_app";
    public static final String NOTES_DATABASE = "notes.db";
    public static final String SENSOR_DATABASE = "sas.db";

    private final IDataMigrationService.Stub binder = new IDataMigrationService.Stub() {
        @Override
        public Uri getNotesDatabase() {
            return Uri.fromFile(fileOf(NOTES_DATABASE));
        }

        @Override
        public Uri getSensorDatabase() {
            return Uri.fromFile(fileOf(SENSOR_DATABASE));
        }
    };

    /** Where the stand-in keeps the named file. */
    public File fileOf(String name) {
        return new File(new File(getFilesDir(), DIRECTORY), name);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
