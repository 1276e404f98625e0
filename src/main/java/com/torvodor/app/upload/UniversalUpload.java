/*
 * Collects what one upload sends by copying app entities and sensor readings into plain
 * public-field entry objects, one list per kind. A caller creates it with its creation time, then
 * fills it through the add methods in any order, and can check isEmpty to skip sending when
 * nothing was added. Real-time and historic readings go through the same converter and differ only
 * in the list they end up in.
 */
package com.torvodor.app.upload;

import com.abbottdiabetescare.flashglucose.sensorabstractionservice.HistoricGlucose;
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.RealTimeGlucose;
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.SensorGlucose;
import com.torvodor.app.database.ManualBgEntity;
import com.torvodor.app.database.NoteEntity;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

/**
 * One data upload to the account service: the notes, manual readings and sensor readings
 * (real-time and historic) recorded since the last upload, plus the active sensor's serial.
 */
public final class UniversalUpload {

    /** One logbook note as the service stores it. */
    public static final class NoteEntry {
        public long timestampUTC;
        public String timeZone;
        public String foodType;
        /**
         * Boxed Double, so a null taken from the note is carried through as null.
         */
        public Double carbs;
        public Double fastInsulinDose;
        public Double slowInsulinDose;
        public String exerciseIntensity;
        /**
         * A plain int, unlike the boxed doses, so this field is never null.
         */
        public int exerciseMinutes;
        public String comment;
    }

    /** One manually measured blood glucose value. */
    public static final class ManualBgEntry {
        public long timestampUTC;
        public String timeZone;
        public int value;
    }

    /** One glucose reading of a sensor, in mg/dL. */
    public static final class SensorReadingEntry {
        public String sensorSerial;
        public int recordNumber;
        public long timestampUTC;
        public String timeZone;
        /**
         * Taken unchanged from getGlucoseValue as a double, while the manual value is an int.
         */
        public double value;
    }

    public long createdAtUTC;
    public String activeSensorSerial;
    /**
     * The lists are final but their contents change: entries keep the order of the add calls, and
     * duplicates are not filtered.
     */
    public final List<NoteEntry> notes = new ArrayList<>();
    public final List<ManualBgEntry> manualReadings = new ArrayList<>();
    public final List<SensorReadingEntry> realTimeReadings = new ArrayList<>();
    public final List<SensorReadingEntry> historicReadings = new ArrayList<>();

    public UniversalUpload(long createdAtUTC) {
        this.createdAtUTC = createdAtUTC;
    }

    public void addNote(NoteEntity note) {
        NoteEntry entry = new NoteEntry();
        entry.timestampUTC = note.timestampUTC;
        entry.timeZone = note.timeZoneLocal;
        // Enum values are stored as their name() text, and a null enum stays null instead of
        // throwing.
        entry.foodType = note.foodType != null ? note.foodType.name() : null;
        entry.carbs = note.foodCarbs;
        entry.fastInsulinDose = note.fastInsulinDose;
        entry.slowInsulinDose = note.slowInsulinDose;
        entry.exerciseIntensity = note.exerciseIntensity != null ? note.exerciseIntensity.name() : null;
        entry.exerciseMinutes = note.exerciseMinutes;
        entry.comment = note.comment;
        notes.add(entry);
    }

    public void addManualBg(ManualBgEntity reading) {
        ManualBgEntry entry = new ManualBgEntry();
        entry.timestampUTC = reading.timestampUTC;
        entry.timeZone = reading.timeZoneLocal;
        entry.value = reading.value;
        manualReadings.add(entry);
    }

    public void addRealTimeReading(RealTimeGlucose<DateTime> reading) {
        realTimeReadings.add(sensorReading(reading));
    }

    public void addHistoricReading(HistoricGlucose<DateTime> reading) {
        historicReadings.add(sensorReading(reading));
    }

    private static SensorReadingEntry sensorReading(SensorGlucose<DateTime> reading) {
        SensorReadingEntry entry = new SensorReadingEntry();
        // The serial comes from each reading's own sensor, so one upload can hold readings from
        // several sensors, independent of activeSensorSerial.
        entry.sensorSerial = reading.getSensor().getSerialNumber();
        entry.recordNumber = reading.getRecordNumber();
        // getMillis gives epoch milliseconds whatever the DateTime's zone, and the zone is kept
        // apart as its ID. For example, 10:00 in a zone two hours ahead of UTC stores the millis
        // of 08:00 UTC plus that zone's ID.
        entry.timestampUTC = reading.getTimestampUTC().getMillis();
        entry.timeZone = reading.getTimeZone().getID();
        entry.value = reading.getGlucoseValue();
        return entry;
    }

    /**
     * Only the four lists count, so an upload that has just createdAtUTC or activeSensorSerial set
     * still reports empty.
     */
    public boolean isEmpty() {
        return notes.isEmpty() && manualReadings.isEmpty() && realTimeReadings.isEmpty() && historicReadings.isEmpty();
    }
}
