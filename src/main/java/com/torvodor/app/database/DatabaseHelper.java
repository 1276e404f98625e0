/*
 * Opens the app's local SQLite database through ORMLite and keeps its tables in step with the
 * TABLES list. On creation, and again on every upgrade, it makes one table per listed entity
 * class, skipping tables that already exist. clearAll empties those same tables but keeps them, so
 * adding an entity to TABLES is enough for it to be both created and cleared.
 */
package com.torvodor.app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * Opens the app's local SQLite database and creates its tables.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    public static final String DATABASE_NAME = "app.db";
    /**
     * Raising this number makes the platform call onUpgrade on existing installs.
     */
    public static final int DATABASE_VERSION = 1;

    /** Entity classes stored in this database, one table each. */
    static final Class<?>[] TABLES = {
            NoteEntity.class,
            DeletedNoteEntity.class,
            ManualBgEntity.class,
            AlarmEntity.class,
            TimerEntity.class,
            AlarmsStateEntity.class,
            com.torvodor.app.database.pas.PenEntity.class,
            com.torvodor.app.database.pas.PenDoseEntity.class,
            UploadDataSentEntity.class,
    };

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // createTableIfNotExists leaves existing tables untouched, which is what lets
            // onUpgrade rerun this loop without losing rows.
            for (Class<?> table : TABLES) {
                TableUtils.createTableIfNotExists(connectionSource, table);
            }
        } catch (SQLException e) {
            // onCreate cannot throw the checked SQLException, so a failure is rethrown unchecked
            // and stops the database from opening.
            throw new IllegalStateException("Can't create the database tables", e);
        }
    }

    /** Empties every table: the local data of the previous user. */
    public void clearAll() throws SQLException {
        // Rows are deleted but the tables stay. If one table fails, the exception stops the loop,
        // and the tables before it are already empty.
        for (Class<?> table : TABLES) {
            TableUtils.clearTable(getConnectionSource(), table);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // An upgrade only adds tables missing from the database. Tables that already exist keep
        // their columns as they are.
        onCreate(database, connectionSource);
    }
}
