package unnamed;

import android.content.DialogInterface;

import com.torvodor.app.database.NoteEntity;
import com.torvodor.app.ui.notes.NotesEntryActivity;

import java.sql.SQLException;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * The "delete" button of the delete-note dialog: deletes the note, returns result code 100 and
 * closes the note screen. A failed delete is logged and the screen stays open.
 */
public final class DeleteNoteListener implements Function2<DialogInterface, Integer, Unit> {
    private final NotesEntryActivity activity;
    private final NoteEntity note;

    public DeleteNoteListener(NotesEntryActivity activity, NoteEntity note) {
        this.activity = activity;
        this.note = note;
    }

    @Override
    public Unit invoke(DialogInterface dialog, Integer which) {
        try {
            activity.noteStore.deleteNote(note);
            AppPreferences.setDataChanged(activity.getBaseContext(), true);
            activity.setResult(100);
            activity.finish();
        } catch (SQLException e) {
            Logger2.error(e, "Could not delete the note");
        }
        return Unit.INSTANCE;
    }
}
