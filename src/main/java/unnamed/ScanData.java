package unnamed;

import com.abbottdiabetescare.flashglucose.sensorabstractionservice.RealTimeGlucose;
import com.torvodor.app.database.NoteEntity;

import org.joda.time.DateTime;

/** What a scan result screen shows: the reading (null if none) and the note stored for it (or null). */
public final class ScanData {
    public final RealTimeGlucose<DateTime> realTimeGlucose;
    public final NoteEntity note;

    public ScanData(RealTimeGlucose<DateTime> realTimeGlucose, NoteEntity note) {
        this.realTimeGlucose = realTimeGlucose;
        this.note = note;
    }
}
