package unnamed;

import com.torvodor.app.database.ManualBgEntity;
import com.torvodor.app.database.NoteEntity;

import java.sql.SQLException;
import java.util.List;

import org.joda.time.DateTime;

/**
 * The app's local database: logbook notes, manual blood glucose entries, reminders and alarm state.
 */
public interface AppDatabase extends AppDataStore {

    /** Notes whose time lies in [start, end); with utc false the wall-clock times are compared. */
    List<NoteEntity> getNotesBetween(DateTime start, DateTime end, boolean utc) throws SQLException;

    /** Manual blood glucose entries whose UTC time lies in [start, end). */
    List<ManualBgEntity> getManualBgsBetween(DateTime start, DateTime end) throws SQLException;

    /** Stores a new note or the changes of a stored one (same noteId). */
    void saveNote(NoteEntity note) throws SQLException;

    void deleteNote(NoteEntity note) throws SQLException;
}
