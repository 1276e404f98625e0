package com.torvodor.app.database;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import unnamed.AppDatabase;
import unnamed.TimerType;

/**
 * SQLite storage of the app (ORMLite). Each instance holds one reference on the shared
 * {@link DatabaseHelper}; {@link #release()} gives it back.
 */
public class AppDatabaseImpl implements AppDatabase {
    /** Widest offset between a wall-clock time and UTC, used to bound wall-clock queries. */
    private static final long MAX_ZONE_OFFSET_MILLIS = 15L * 60 * 60 * 1000;

    public final DatabaseHelper databaseHelper;
    public final Dao<NoteEntity, Integer> noteDao;
    public final Dao<DeletedNoteEntity, Integer> deletedNoteDao;
    public final Dao<ManualBgEntity, Integer> manualBgDao;
    public final Dao<AlarmEntity, Integer> alarmDao;
    public final Dao<TimerEntity, Integer> timerDao;
    public final Dao<AlarmsStateEntity, Integer> alarmsStateDao;
    public final Dao<UploadDataSentEntity, Integer> uploadDataSentDao;

    public AppDatabaseImpl(Context context) {
        this(OpenHelperManager.getHelper(context, DatabaseHelper.class));
    }

    public AppDatabaseImpl(DatabaseHelper helper) {
        this.databaseHelper = helper;
        try {
            noteDao = DaoManager.createDao(helper.getConnectionSource(), NoteEntity.class);
            deletedNoteDao = DaoManager.createDao(helper.getConnectionSource(), DeletedNoteEntity.class);
            manualBgDao = DaoManager.createDao(helper.getConnectionSource(), ManualBgEntity.class);
            alarmDao = DaoManager.createDao(helper.getConnectionSource(), AlarmEntity.class);
            timerDao = DaoManager.createDao(helper.getConnectionSource(), TimerEntity.class);
            alarmsStateDao = DaoManager.createDao(helper.getConnectionSource(), AlarmsStateEntity.class);
            uploadDataSentDao = DaoManager.createDao(helper.getConnectionSource(), UploadDataSentEntity.class);
        } catch (SQLException e) {
            throw new IllegalStateException("Can't open the database", e);
        }
    }

    /** A store holding its own reference on the database, to be given back with release(). */
    public static AppDatabaseImpl acquire(Context context) {
        return new AppDatabaseImpl(context);
    }

    /** For the data migration: closes the database file; the helper opens it again when next used. */
    @Override
    public void closeDatabase() {
        databaseHelper.close();
    }

    public void release() {
        OpenHelperManager.releaseHelper();
    }

    // Notes

    @Override
    public List<NoteEntity> getNotesBetween(DateTime start, DateTime end, boolean utc) throws SQLException {
        if (utc) {
            return noteDao.queryBuilder().orderBy("timestampUTC", true)
                    .where().ge("timestampUTC", start.getMillis()).and().lt("timestampUTC", end.getMillis())
                    .and().eq("deleted", false)
                    .query();
        }
        // Wall-clock range: read the UTC range widened by the largest zone offset, then compare
        // each note's own local time.
        long from = start.toLocalDateTime().toDateTime(DateTimeZone.UTC).getMillis();
        long to = end.toLocalDateTime().toDateTime(DateTimeZone.UTC).getMillis();
        List<NoteEntity> candidates = noteDao.queryBuilder().orderBy("timestampUTC", true)
                .where().ge("timestampUTC", from - MAX_ZONE_OFFSET_MILLIS)
                .and().lt("timestampUTC", to + MAX_ZONE_OFFSET_MILLIS)
                .and().eq("deleted", false)
                .query();
        List<NoteEntity> notes = new ArrayList<>();
        for (NoteEntity note : candidates) {
            long local = note.dateTime().toLocalDateTime().toDateTime(DateTimeZone.UTC).getMillis();
            if (local >= from && local < to) {
                notes.add(note);
            }
        }
        return notes;
    }

    @Override
    public List<ManualBgEntity> getManualBgsBetween(DateTime start, DateTime end) throws SQLException {
        return manualBgDao.queryBuilder().orderBy("timestampUTC", true)
                .where().ge("timestampUTC", start.getMillis()).and().lt("timestampUTC", end.getMillis())
                .query();
    }

    @Override
    public void saveNote(NoteEntity note) throws SQLException {
        if (note.penDoseEntity != null) {
            DaoManager.createDao(databaseHelper.getConnectionSource(),
                    com.torvodor.app.database.pas.PenDoseEntity.class).createOrUpdate(note.penDoseEntity);
        }
        noteDao.createOrUpdate(note);
    }

    /** Stores the edited form of a note: a new note when original is null, else in its place. */
    public void updateNote(NoteEntity updated, NoteEntity original) throws SQLException {
        if (original != null) {
            updated.noteId = original.noteId;
        }
        saveNote(updated);
    }

    @Override
    public void deleteNote(NoteEntity note) throws SQLException {
        // Marked, not removed, and listed among the deleted notes
        com.j256.ormlite.stmt.UpdateBuilder<NoteEntity, Integer> update = noteDao.updateBuilder();
        update.updateColumnValue("deleted", true).where().idEq(note.noteId);
        update.update();
        if (deletedNoteDao.queryForEq("note_id", note.noteId).isEmpty()) {
            deletedNoteDao.create(new DeletedNoteEntity(note.noteId));
        }
    }

    // Reminders

    public List<AlarmEntity> getAlarms() throws SQLException {
        return alarmDao.queryForAll();
    }

    /** Enabled alarms whose trigger time has come. */
    public List<AlarmEntity> getRingingAlarms() throws SQLException {
        long now = DateTime.now().getMillis();
        return alarmDao.queryBuilder().where().eq("enabled", true)
                .and().gt("nextTriggerMillis", 0L).and().le("nextTriggerMillis", now).query();
    }

    public List<TimerEntity> getTimers() throws SQLException {
        return timerDao.queryForAll();
    }

    /** Enabled timers whose trigger time has come. */
    public List<TimerEntity> getExpiredTimers() throws SQLException {
        long now = DateTime.now().getMillis();
        return timerDao.queryBuilder().where().eq("enabled", true)
                .and().gt("nextTriggerMillis", 0L).and().le("nextTriggerMillis", now).query();
    }

    /** The timer of a type, or null when none is stored. */
    public TimerEntity getTimer(TimerType type) throws SQLException {
        return timerDao.queryBuilder().where().eq("type", type).queryForFirst();
    }

    public Dao.CreateOrUpdateStatus saveTimer(TimerEntity timer) throws SQLException {
        return timerDao.createOrUpdate(timer);
    }

    // Data upload state

    /** The one row of what the data upload has sent; a fresh row when none was stored yet. */
    public UploadDataSentEntity uploadDataSent() {
        try {
            UploadDataSentEntity row = uploadDataSentDao.queryForId(UploadDataSentEntity.ROW_ID);
            return row != null ? row : new UploadDataSentEntity();
        } catch (SQLException e) {
            throw new IllegalStateException("Can't read the upload state", e);
        }
    }

    public void update(UploadDataSentEntity row) {
        try {
            uploadDataSentDao.createOrUpdate(row);
        } catch (SQLException e) {
            throw new IllegalStateException("Can't store the upload state", e);
        }
    }
}
