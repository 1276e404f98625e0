/*
 * Keeps a reminder timer as an ORMLite row and as a Parcelable. Times are stored as epoch millis,
 * with 0 standing for "unset". The DateTime getters turn 0 back into null and the setters turn
 * null into 0. A new timer from the constructor is neither started nor scheduled until
 * setStartedAt and setNextTrigger are called.
 */
package com.torvodor.app.database;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.joda.time.DateTime;
import org.joda.time.Duration;

import unnamed.Reminder;
import unnamed.TimerType;

/**
 * A reminder timer of a type, running for a duration from its start, with its next trigger time.
 */
@DatabaseTable(tableName = "timers")
public class TimerEntity implements Parcelable, Reminder {

    /**
     * Generated by ORMLite and 0 until the timer is stored.
     */
    @DatabaseField(generatedId = true)
    private int id;

    /**
     * Stored by constant name and indexed, so timers can be looked up by type.
     */
    @DatabaseField(dataType = DataType.ENUM_STRING, index = true)
    private TimerType type;

    @DatabaseField
    private String label;

    /**
     * Held as millis and converted to and from Joda Duration at the accessors.
     */
    @DatabaseField
    private long durationMillis;

    /** Start in epoch millis, 0 when not started. */
    @DatabaseField
    private long startedAtMillis;

    /** Next trigger in epoch millis, 0 when none. */
    @DatabaseField
    private long nextTriggerMillis;

    @DatabaseField
    private boolean enabled;

    @DatabaseField
    private boolean periodic;

    /**
     * ORMLite needs this no-argument constructor to build rows it reads.
     */
    public TimerEntity() {
    }

    public TimerEntity(TimerType type, String label, Duration duration, boolean periodic, boolean enabled) {
        this.type = type;
        this.label = label;
        // Only the length is kept. Start and next trigger stay 0 until set.
        this.durationMillis = duration.getMillis();
        this.periodic = periodic;
        this.enabled = enabled;
    }

    public int getId() {
        return id;
    }

    public TimerType getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Duration getDuration() {
        // Builds a new Duration on each call from the stored millis.
        return new Duration(durationMillis);
    }

    public void setDuration(Duration duration) {
        this.durationMillis = duration.getMillis();
    }

    public DateTime getStartedAt() {
        // 0 reads back as null, so a start exactly at epoch 0 is indistinguishable from "not
        // started".
        return startedAtMillis == 0L ? null : new DateTime(startedAtMillis);
    }

    public void setStartedAt(DateTime startedAt) {
        // Null clears the start by storing 0.
        this.startedAtMillis = startedAt == null ? 0L : startedAt.getMillis();
    }

    public DateTime getNextTrigger() {
        // Same sentinel as the start: 0 means no trigger is scheduled.
        return nextTriggerMillis == 0L ? null : new DateTime(nextTriggerMillis);
    }

    public void setNextTrigger(DateTime nextTrigger) {
        // Passing null unschedules the timer by storing 0.
        this.nextTriggerMillis = nextTrigger == null ? 0L : nextTrigger.getMillis();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isPeriodic() {
        return periodic;
    }

    public void setPeriodic(boolean periodic) {
        this.periodic = periodic;
    }

    protected TimerEntity(Parcel in) {
        // Read order must match writeToParcel exactly. A new field needs adding to both in the
        // same place.
        id = in.readInt();
        // The type goes through writeSerializable, which keeps a null type null.
        type = (TimerType) in.readSerializable();
        label = in.readString();
        durationMillis = in.readLong();
        startedAtMillis = in.readLong();
        nextTriggerMillis = in.readLong();
        // Booleans travel as ints, 1 for true and 0 for false.
        enabled = in.readInt() != 0;
        periodic = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        // Enum sent as Serializable, matching the read side.
        out.writeSerializable(type);
        out.writeString(label);
        out.writeLong(durationMillis);
        out.writeLong(startedAtMillis);
        out.writeLong(nextTriggerMillis);
        out.writeInt(enabled ? 1 : 0);
        out.writeInt(periodic ? 1 : 0);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written.
        return 0;
    }

    public static final Creator<TimerEntity> CREATOR = new Creator<TimerEntity>() {
        @Override
        public TimerEntity createFromParcel(Parcel in) {
            return new TimerEntity(in);
        }

        @Override
        public TimerEntity[] newArray(int size) {
            return new TimerEntity[size];
        }
    };
}
