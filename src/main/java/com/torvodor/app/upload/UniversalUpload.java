package com.torvodor.app.upload;

import com.torvodor.app.database.ManualBgEntity;
import com.torvodor.app.database.NoteEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * One data upload to the account service: the notes and manual readings recorded since the last
 * upload, plus the active sensor's serial.
 */
public final class UniversalUpload {

    /** One logbook note as the service stores it. */
    public static final class NoteEntry {
        public long timestampUTC;
        public String timeZone;
        public String foodType;
        public Double carbs;
        public Double fastInsulinDose;
        public Double slowInsulinDose;
        public String exerciseIntensity;
        public int exerciseMinutes;
        public String comment;
    }

    /** One manually measured blood glucose value. */
    public static final class ManualBgEntry {
        public long timestampUTC;
        public String timeZone;
        public int value;
    }

    public long createdAtUTC;
    public String activeSensorSerial;
    public final List<NoteEntry> notes = new ArrayList<>();
    public final List<ManualBgEntry> manualReadings = new ArrayList<>();

    public UniversalUpload(long createdAtUTC) {
        this.createdAtUTC = createdAtUTC;
    }

    public void addNote(NoteEntity note) {
        NoteEntry entry = new NoteEntry();
        entry.timestampUTC = note.timestampUTC;
        entry.timeZone = note.timeZoneLocal;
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

    public boolean isEmpty() {
        return notes.isEmpty() && manualReadings.isEmpty();
    }
}
