/*
 * Holds a logbook entry as an ORMLite row in the notes table and as a Parcelable. The scan reading
 * attached to a note is stored flattened into the currentGlucose columns. setCurrentGlucose writes
 * those columns from a reading object, and resolveCurrentGlucose rebuilds the object from them
 * after loading, reusing the SensorController's active sensor when the serials match. The same
 * class also wraps manual blood glucose entries so both kinds can be sorted together by compareTo.
 * applyFilter sets a NoteFilter that hasContent consults. realTimeGlucose, manualBgEntity,
 * currentGlucose and filter are not columns; the first three travel through the parcel, and the
 * filter does not.
 */
package com.torvodor.app.database;

import android.os.Parcel;
import android.os.Parcelable;

import com.abbottdiabetescare.flashglucose.sensorabstractionservice.CurrentGlucose;
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.RealTimeGlucose;
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.Sensor;
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.TrendArrow;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.torvodor.app.database.pas.PenDoseEntity;

import java.util.Date;
import java.util.Objects;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import unnamed.CarbUnit;
import unnamed.DoseType;
import unnamed.ExerciseIntensity;
import unnamed.FoodType;
import unnamed.NoteFilter;
import unnamed.SensorController;

/**
 * A logbook note: food and carbs, insulin doses (typed in or from a pen), exercise and a comment,
 * at a time in a zone, optionally tied to the scan (current glucose) it was written for.
 * A manual blood glucose entry is shown in the logbook wrapped in a NoteEntity (see the
 * ManualBgEntity constructor); such a wrapper is never stored as a note.
 */
@DatabaseTable(tableName = "notes")
public class NoteEntity implements Parcelable, Comparable<NoteEntity> {

    /**
     * Generated by ORMLite and 0 until the note is stored. compareTo and equals use it to tell
     * notes apart.
     */
    @DatabaseField(generatedId = true, columnName = "Id")
    public int noteId;

    /** A deleted note stays in the table, marked, so the deletion can be passed on */
    @DatabaseField(columnName = "deleted")
    public boolean deleted;

    @DatabaseField(columnName = "timestampUTC", index = true)
    public long timestampUTC;

    @DatabaseField(columnName = "timeZoneLocal")
    public String timeZoneLocal;

    @DatabaseField(columnName = "isAssociatedToScan")
    public boolean isAssociatedToScan;

    /**
     * ENUM_STRING stores the constant's name. Renaming a constant leaves old rows unreadable,
     * while reordering the constants does not.
     */
    @DatabaseField(columnName = "foodType", dataType = DataType.ENUM_STRING)
    public FoodType foodType;

    /**
     * Boxed types let null mean "not entered". The has* methods test for exactly that null.
     */
    @DatabaseField(columnName = "foodCarbs")
    public Double foodCarbs;

    @DatabaseField(columnName = "carbUnit", dataType = DataType.ENUM_STRING)
    public CarbUnit carbUnit;

    @DatabaseField(columnName = "servingSize")
    public Float servingSize;

    @DatabaseField(columnName = "fastInsulinDose")
    public Double fastInsulinDose;

    @DatabaseField(columnName = "slowInsulinDose")
    public Double slowInsulinDose;

    @DatabaseField(columnName = "exerciseIntensity", dataType = DataType.ENUM_STRING)
    public ExerciseIntensity exerciseIntensity;

    /**
     * Primitive, so it is 0 when unset. hasExercise looks at the intensity, not at this count.
     */
    @DatabaseField(columnName = "exerciseMinutes")
    public int exerciseMinutes;

    @DatabaseField(columnName = "comment")
    public String comment;

    @DatabaseField(columnName = "doseType", dataType = DataType.ENUM_STRING)
    public DoseType doseType;

    /**
     * Foreign with auto-refresh: loading a note also loads its pen dose row. isPenDose is true
     * whenever this is set.
     */
    @DatabaseField(columnName = "penDose", foreign = true, foreignAutoRefresh = true)
    public PenDoseEntity penDoseEntity;

    @DatabaseField(columnName = "realtimeGlucoseRecordId")
    public int realtimeGlucoseRecordId;

    // The scan the note was written for, kept in the note's row
    @DatabaseField(columnName = "currentGlucoseRecordId")
    public int currentGlucoseRecordId;

    @DatabaseField(columnName = "currentGlucoseTimestampUTC")
    public long currentGlucoseTimestampUTC;

    @DatabaseField(columnName = "currentGlucoseTimestampLocal")
    public long currentGlucoseTimestampLocal;

    @DatabaseField(columnName = "currentGlucoseZone")
    public String currentGlucoseZone;

    @DatabaseField(columnName = "currentGlucoseValue")
    public double currentGlucoseValue;

    /**
     * -1 means no trend arrow, the same value setCurrentGlucose(null) writes. Otherwise it holds
     * the TrendArrow ordinal.
     */
    @DatabaseField(columnName = "currentGlucoseTrend")
    public int currentGlucoseTrend = -1;

    @DatabaseField(columnName = "currentGlucoseActionable")
    public boolean currentGlucoseActionable;

    @DatabaseField(columnName = "currentGlucoseSensor")
    public String currentGlucoseSensor;

    @DatabaseField(columnName = "currentGlucoseSensorStart")
    public long currentGlucoseSensorStart;

    /** Real-time reading taken at the note's time; matched when the notes are read for a graph. */
    public RealTimeGlucose<DateTime> realTimeGlucose;

    /** Manual blood glucose entry this logbook row stands for, or null for a real note. */
    public ManualBgEntity manualBgEntity;

    /**
     * Not a column. After a load it stays null until resolveCurrentGlucose builds it from the
     * stored fields.
     */
    private CurrentGlucose<DateTime> currentGlucose;
    /**
     * Read only by hasContent. It is not parcelled, so a note read back from a parcel has no
     * filter and counts its pen dose as content.
     */
    private NoteFilter filter;

    public NoteEntity() {
    }

    /** Logbook row for a manual blood glucose entry, at that entry's time. */
    public NoteEntity(ManualBgEntity manualBg) {
        this.manualBgEntity = manualBg;
        // noteId stays 0 in a wrapper. compareTo orders wrappers by the manual entry's own id
        // instead.
        this.timestampUTC = manualBg.timestampUTC;
        this.timeZoneLocal = manualBg.timeZoneLocal;
    }

    public DateTime dateTime() {
        // A null zone id makes Joda's forID return the default zone, so the note is then shown in
        // the device zone.
        return new DateTime(timestampUTC, DateTimeZone.forID(timeZoneLocal));
    }

    public CurrentGlucose<DateTime> getCurrentGlucose() {
        return currentGlucose;
    }

    public void setCurrentGlucose(CurrentGlucose<DateTime> glucose) {
        this.currentGlucose = glucose;
        if (glucose == null) {
            // These are the same defaults a fresh note has. A UTC timestamp of 0 makes
            // resolveCurrentGlucose treat the note as having no scan.
            currentGlucoseRecordId = 0;
            currentGlucoseTimestampUTC = 0L;
            currentGlucoseTimestampLocal = 0L;
            currentGlucoseZone = null;
            currentGlucoseValue = 0.0;
            currentGlucoseTrend = -1;
            currentGlucoseActionable = false;
            currentGlucoseSensor = null;
            currentGlucoseSensorStart = 0L;
        } else {
            currentGlucoseRecordId = glucose.getRecordNumber();
            currentGlucoseTimestampUTC = glucose.getTimestampUTC().getMillis();
            currentGlucoseTimestampLocal = glucose.getTimestampLocal().getMillis();
            // The millis alone are an instant, so the zone id is kept separately to restore the
            // local view of the scan.
            currentGlucoseZone = glucose.getTimestampLocal().getZone().getID();
            currentGlucoseValue = glucose.getGlucoseValue();
            // Stored as an ordinal so it can be mapped back through TrendArrow.values(). -1 marks
            // a reading without an arrow.
            currentGlucoseTrend = glucose.getTrendArrow() == null ? -1 : glucose.getTrendArrow().ordinal();
            currentGlucoseActionable = glucose.isActionable();
            currentGlucoseSensor = glucose.getSensor() == null ? null : glucose.getSensor().getSerialNumber();
            // A missing sensor or start time is stored as 0. On rebuild it becomes new Date(0).
            currentGlucoseSensorStart = glucose.getSensor() == null || glucose.getSensor().getStartTime() == null
                    ? 0L : glucose.getSensor().getStartTime().getTime();
        }
    }

    /**
     * Rebuilds the scan reading attached to this note from the stored columns. The sensor object is
     * taken from the controller when it is the active one.
     */
    public void resolveCurrentGlucose(SensorController sensorController) {
        // Returns early when the object is already built or no scan was stored, so repeated calls
        // do nothing.
        if (currentGlucose != null || currentGlucoseTimestampUTC == 0L) {
            return;
        }
        Sensor<DateTime> sensor = null;
        if (currentGlucoseSensor != null) {
            Sensor<DateTime> active = sensorController == null ? null : sensorController.getCurrentSensor();
            // Reuses the controller's active sensor when its serial matches the stored one.
            // Otherwise it builds a placeholder Sensor from the stored serial and start. With no
            // stored serial, the sensor stays null.
            sensor = active != null && currentGlucoseSensor.equals(active.getSerialNumber())
                    ? active : new Sensor<>(currentGlucoseSensor, null, false, false, new Date(currentGlucoseSensorStart));
        }
        // A null stored zone gives the default zone here as well.
        DateTimeZone zone = DateTimeZone.forID(currentGlucoseZone);
        // The UTC timestamp is rebuilt in UTC and the local one in the stored zone. A trend of -1
        // turns back into a null arrow.
        currentGlucose = new CurrentGlucose<>(sensor, currentGlucoseRecordId,
                new DateTime(currentGlucoseTimestampUTC, DateTimeZone.UTC),
                new DateTime(currentGlucoseTimestampLocal, zone),
                zone.toTimeZone(),
                currentGlucoseValue,
                currentGlucoseActionable,
                currentGlucoseTrend < 0 ? null : TrendArrow.values()[currentGlucoseTrend]);
    }

    public void applyFilter(NoteFilter noteFilter) {
        this.filter = noteFilter;
    }

    public boolean isManualBg() {
        return manualBgEntity != null;
    }

    public boolean isPenDose() {
        return penDoseEntity != null;
    }

    public boolean hasDoseType() {
        return doseType != null;
    }

    public boolean hasFood() {
        return foodType != null;
    }

    public boolean hasFastInsulin() {
        return fastInsulinDose != null;
    }

    public boolean hasSlowInsulin() {
        return slowInsulinDose != null;
    }

    public boolean hasExercise() {
        return exerciseIntensity != null;
    }

    public boolean hasComment() {
        return comment != null && !comment.trim().isEmpty();
    }

    /** Whether the note has anything to show; a filter that hides pen doses leaves those out. */
    public boolean hasContent() {
        // Example: a note holding only a pen dose is content with no filter, or with a filter
        // whose showsPenDoses is true. It is empty when the filter hides pen doses.
        boolean penDoseShown = isPenDose() && (filter == null || filter.showsPenDoses());
        return hasFood() || hasFastInsulin() || hasSlowInsulin() || hasExercise() || hasComment() || penDoseShown;
    }

    @Override
    public int compareTo(NoteEntity other) {
        // Earlier notes sort first. Ties on the instant fall through to the kind, then to the id.
        int byTime = Long.compare(timestampUTC, other.timestampUTC);
        if (byTime != 0) return byTime;
        // Boolean.compare puts false first, so at the same instant a real note sorts before a
        // manual reading. For example, a note and a reading both at 1000 ms give the note first.
        int byKind = Boolean.compare(isManualBg(), other.isManualBg());
        if (byKind != 0) return byKind;
        // Two manual readings at the same instant are ordered by their own ids, since both
        // wrappers have noteId 0.
        if (isManualBg()) return Integer.compare(manualBgEntity.id, other.manualBgEntity.id);
        return Integer.compare(noteId, other.noteId);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof NoteEntity)) return false;
        NoteEntity that = (NoteEntity) other;
        // Including manualBgEntity means two wrappers are equal only when their readings are equal
        // by id, instant and value.
        return noteId == that.noteId && timestampUTC == that.timestampUTC
                && Objects.equals(timeZoneLocal, that.timeZoneLocal)
                && Objects.equals(manualBgEntity, that.manualBgEntity);
    }

    @Override
    public int hashCode() {
        // Leaves manualBgEntity out, which still keeps equal objects' hashes equal, because equals
        // checks every field hashed here.
        return Objects.hash(noteId, timestampUTC, timeZoneLocal);
    }

    @Override
    public String toString() {
        return "NoteEntity(" + noteId + " @ " + timestampUTC + " " + timeZoneLocal + ")";
    }

    // Parcelable

    protected NoteEntity(Parcel in) {
        // Fields are read in exactly the order writeToParcel writes them. Adding or moving a field
        // needs the same change in both places, or every later field is misread.
        noteId = in.readInt();
        // Booleans travel as ints, 1 for true and 0 for false.
        deleted = in.readInt() != 0;
        timestampUTC = in.readLong();
        timeZoneLocal = in.readString();
        isAssociatedToScan = in.readInt() != 0;
        // Enums and boxed numbers go through writeSerializable, which carries null, so an unset
        // value stays null after the parcel.
        foodType = (FoodType) in.readSerializable();
        foodCarbs = (Double) in.readSerializable();
        carbUnit = (CarbUnit) in.readSerializable();
        servingSize = (Float) in.readSerializable();
        fastInsulinDose = (Double) in.readSerializable();
        slowInsulinDose = (Double) in.readSerializable();
        exerciseIntensity = (ExerciseIntensity) in.readSerializable();
        exerciseMinutes = in.readInt();
        comment = in.readString();
        doseType = (DoseType) in.readSerializable();
        penDoseEntity = in.readParcelable(PenDoseEntity.class.getClassLoader());
        realtimeGlucoseRecordId = in.readInt();
        currentGlucoseRecordId = in.readInt();
        currentGlucoseTimestampUTC = in.readLong();
        currentGlucoseTimestampLocal = in.readLong();
        currentGlucoseZone = in.readString();
        currentGlucoseValue = in.readDouble();
        currentGlucoseTrend = in.readInt();
        currentGlucoseActionable = in.readInt() != 0;
        currentGlucoseSensor = in.readString();
        currentGlucoseSensorStart = in.readLong();
        realTimeGlucose = in.readParcelable(RealTimeGlucose.class.getClassLoader());
        currentGlucose = in.readParcelable(CurrentGlucose.class.getClassLoader());
        // ManualBgEntity is Serializable, so the wrapped reading is copied along with the note.
        manualBgEntity = (ManualBgEntity) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(noteId);
        out.writeInt(deleted ? 1 : 0);
        out.writeLong(timestampUTC);
        out.writeString(timeZoneLocal);
        out.writeInt(isAssociatedToScan ? 1 : 0);
        out.writeSerializable(foodType);
        out.writeSerializable(foodCarbs);
        out.writeSerializable(carbUnit);
        out.writeSerializable(servingSize);
        out.writeSerializable(fastInsulinDose);
        out.writeSerializable(slowInsulinDose);
        out.writeSerializable(exerciseIntensity);
        out.writeInt(exerciseMinutes);
        out.writeString(comment);
        out.writeSerializable(doseType);
        out.writeParcelable(penDoseEntity, flags);
        out.writeInt(realtimeGlucoseRecordId);
        out.writeInt(currentGlucoseRecordId);
        out.writeLong(currentGlucoseTimestampUTC);
        out.writeLong(currentGlucoseTimestampLocal);
        out.writeString(currentGlucoseZone);
        out.writeDouble(currentGlucoseValue);
        out.writeInt(currentGlucoseTrend);
        out.writeInt(currentGlucoseActionable ? 1 : 0);
        out.writeString(currentGlucoseSensor);
        out.writeLong(currentGlucoseSensorStart);
        out.writeParcelable(realTimeGlucose, flags);
        out.writeParcelable(currentGlucose, flags);
        out.writeSerializable(manualBgEntity);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special contents are flagged.
        return 0;
    }

    public static final Creator<NoteEntity> CREATOR = new Creator<NoteEntity>() {
        @Override
        public NoteEntity createFromParcel(Parcel in) {
            return new NoteEntity(in);
        }

        @Override
        public NoteEntity[] newArray(int size) {
            return new NoteEntity[size];
        }
    };
}
