package com.torvodor.app.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * What the data upload has already sent: the newest note and manual reading time (UTC millis)
 * the account service holds, and whether the next upload must go out even with nothing new.
 * One row only.
 */
@DatabaseTable(tableName = "upload_data_sent")
public class UploadDataSentEntity {
    public static final int ROW_ID = 1;

    @DatabaseField(id = true, columnName = "id")
    public int id = ROW_ID;

    @DatabaseField(columnName = "lastNoteTimestampUTC")
    public long lastNoteTimestampUTC;

    @DatabaseField(columnName = "lastManualBgTimestampUTC")
    public long lastManualBgTimestampUTC;

    @DatabaseField(columnName = "forceUpload")
    public boolean forceUpload;

    public UploadDataSentEntity() {
    }
}
