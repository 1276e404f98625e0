package com.torvodor.app.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A note the user deleted, by its id, until the deletion has been passed on.
 */
@DatabaseTable(tableName = "deletedNotes")
public class DeletedNoteEntity {

    @DatabaseField(generatedId = true, columnName = "Id")
    public int id;

    @DatabaseField(columnName = "note_id", unique = true)
    public int noteId;

    public DeletedNoteEntity() {
    }

    public DeletedNoteEntity(int noteId) {
        this.noteId = noteId;
    }
}
