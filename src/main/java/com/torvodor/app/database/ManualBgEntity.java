/*
 * Stores one typed-in blood glucose reading as an ORMLite row and as a Serializable. The reading
 * keeps both the instant in UTC millis and the wall-clock time with its zone id, so it can be
 * shown at the time the user saw even after a zone change. Logbook rows wrap it in a NoteEntity,
 * which also carries it across parcels through Serializable.
 */
package com.torvodor.app.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Objects;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDateTime;

/**
 * A blood glucose value (mg/dL) the user typed in, at a time in a zone.
 */
@DatabaseTable(tableName = "manual_bg")
public class ManualBgEntity implements Serializable {

    @DatabaseField(generatedId = true)
    public int id;

    /**
     * Indexed because readings are looked up and sorted by time.
     */
    @DatabaseField(index = true)
    public long timestampUTC;

    /** Wall-clock time of the entry, as millis of the local date-time read as UTC. */
    @DatabaseField
    public long timestampLocal;

    @DatabaseField
    public String timeZoneLocal;

    @DatabaseField
    public int value;

    public ManualBgEntity() {
    }

    public ManualBgEntity(LocalDateTime localTime, DateTime time, DateTimeZone zone, int value) {
        // Reading the local date-time as if it were UTC keeps its wall-clock value independent of
        // any zone. For example, 08:30 on a given day is stored as the millis of 08:30 UTC that
        // day, whatever zone the user was in.
        this.timestampLocal = localTime.toDateTime(DateTimeZone.UTC).getMillis();
        this.timestampUTC = time.getMillis();
        this.timeZoneLocal = zone.getID();
        this.value = value;
    }

    public DateTime dateTime() {
        // Shows the UTC instant in the stored zone. With a null zone id, Joda's forID falls back
        // to the default zone.
        return new DateTime(timestampUTC, DateTimeZone.forID(timeZoneLocal));
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof ManualBgEntity)) return false;
        ManualBgEntity that = (ManualBgEntity) other;
        // The zone and local time are left out, so two entries with the same id, instant and value
        // are equal even if recorded in different zones.
        return id == that.id && timestampUTC == that.timestampUTC && value == that.value;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, so equal entries hash alike.
        return Objects.hash(id, timestampUTC, value);
    }
}
