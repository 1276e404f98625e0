/*
 * Stores a reminder alarm as a row of the ORMLite "alarms" table and lets it pass between Android
 * components as a Parcelable. The time of day is kept as a single minute count and converted to
 * and from a Joda LocalTime on each get and set. The next trigger is split into epoch millis and a
 * zone ID, so getNextTrigger can rebuild the DateTime in the zone it was set in. Both parcel paths
 * handle the same fields in the same order, and booleans cross the parcel as the ints 1 or 0.
 */
package com.torvodor.app.database;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalTime;

import unnamed.Reminder;

/**
 * A reminder alarm at a time of day, once or repeating, with its next trigger time.
 */
@DatabaseTable(tableName = "alarms")
public class AlarmEntity implements Parcelable, Reminder {

    /**
     * The database assigns this when the row is created; an object that has not been stored yet
     * keeps 0.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private String label;

    /** Time of day in minutes after midnight. */
    @DatabaseField
    private int minuteOfDay;

    @DatabaseField
    private boolean repeating;

    @DatabaseField
    private boolean enabled;

    /** Next trigger in epoch millis, 0 when none. */
    @DatabaseField
    private long nextTriggerMillis;

    /**
     * The zone ID of the next trigger is kept beside the millis so that the trigger's zone
     * survives storage and parcelling; it is null while there is no trigger.
     */
    @DatabaseField
    private String nextTriggerZone;

    /** Days a repeating alarm goes off on. */
    @DatabaseField
    private boolean monday;

    @DatabaseField
    private boolean tuesday;

    @DatabaseField
    private boolean wednesday;

    @DatabaseField
    private boolean thursday;

    @DatabaseField
    private boolean friday;

    @DatabaseField
    private boolean saturday;

    @DatabaseField
    private boolean sunday;

    public AlarmEntity() {
    }

    /**
     * timeOfDay must not be null; the next trigger stays unset (0) until setNextTrigger is called.
     */
    public AlarmEntity(String label, LocalTime timeOfDay, boolean repeating, boolean enabled) {
        this.label = label;
        setTimeOfDay(timeOfDay);
        this.repeating = repeating;
        this.enabled = enabled;
    }

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public LocalTime getTimeOfDay() {
        // Splits the minute count back into hours and minutes, for example 450 gives 450 / 60 = 7
        // and 450 % 60 = 30, so 07:30.
        return new LocalTime(minuteOfDay / 60, minuteOfDay % 60);
    }

    public void setTimeOfDay(LocalTime timeOfDay) {
        // For example, 07:30 gives 7 * 60 + 30 = 450; any seconds and milliseconds of timeOfDay
        // are dropped.
        this.minuteOfDay = timeOfDay.getHourOfDay() * 60 + timeOfDay.getMinuteOfHour();
    }

    public boolean isRepeating() {
        return repeating;
    }

    public void setRepeating(boolean repeating) {
        this.repeating = repeating;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public DateTime getNextTrigger() {
        // A stored 0 means no trigger and yields null; otherwise the same instant is rebuilt in
        // its stored zone.
        return nextTriggerMillis == 0L ? null : new DateTime(nextTriggerMillis, DateTimeZone.forID(nextTriggerZone));
    }

    public void setNextTrigger(DateTime nextTrigger) {
        // Passing null clears both fields together, so the millis and the zone never disagree
        // about whether a trigger exists.
        this.nextTriggerMillis = nextTrigger == null ? 0L : nextTrigger.getMillis();
        this.nextTriggerZone = nextTrigger == null ? null : nextTrigger.getZone().getID();
    }

    public boolean isMonday() {
        return monday;
    }

    public void setMonday(boolean monday) {
        this.monday = monday;
    }

    public boolean isTuesday() {
        return tuesday;
    }

    public void setTuesday(boolean tuesday) {
        this.tuesday = tuesday;
    }

    public boolean isWednesday() {
        return wednesday;
    }

    public void setWednesday(boolean wednesday) {
        this.wednesday = wednesday;
    }

    public boolean isThursday() {
        return thursday;
    }

    public void setThursday(boolean thursday) {
        this.thursday = thursday;
    }

    public boolean isFriday() {
        return friday;
    }

    public void setFriday(boolean friday) {
        this.friday = friday;
    }

    public boolean isSaturday() {
        return saturday;
    }

    public void setSaturday(boolean saturday) {
        this.saturday = saturday;
    }

    public boolean isSunday() {
        return sunday;
    }

    public void setSunday(boolean sunday) {
        this.sunday = sunday;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing the order on one
     * side alone would scramble every field after that point.
     */
    protected AlarmEntity(Parcel in) {
        id = in.readInt();
        label = in.readString();
        minuteOfDay = in.readInt();
        repeating = in.readInt() != 0;
        enabled = in.readInt() != 0;
        nextTriggerMillis = in.readLong();
        nextTriggerZone = in.readString();
        monday = in.readInt() != 0;
        tuesday = in.readInt() != 0;
        wednesday = in.readInt() != 0;
        thursday = in.readInt() != 0;
        friday = in.readInt() != 0;
        saturday = in.readInt() != 0;
        sunday = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        out.writeString(label);
        out.writeInt(minuteOfDay);
        out.writeInt(repeating ? 1 : 0);
        out.writeInt(enabled ? 1 : 0);
        out.writeLong(nextTriggerMillis);
        out.writeString(nextTriggerZone);
        out.writeInt(monday ? 1 : 0);
        out.writeInt(tuesday ? 1 : 0);
        out.writeInt(wednesday ? 1 : 0);
        out.writeInt(thursday ? 1 : 0);
        out.writeInt(friday ? 1 : 0);
        out.writeInt(saturday ? 1 : 0);
        out.writeInt(sunday ? 1 : 0);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries no file descriptors.
        return 0;
    }

    /**
     * Android rebuilds parcelled AlarmEntity objects and arrays through this creator.
     */
    public static final Creator<AlarmEntity> CREATOR = new Creator<AlarmEntity>() {
        @Override
        public AlarmEntity createFromParcel(Parcel in) {
            return new AlarmEntity(in);
        }

        @Override
        public AlarmEntity[] newArray(int size) {
            return new AlarmEntity[size];
        }
    };
}
