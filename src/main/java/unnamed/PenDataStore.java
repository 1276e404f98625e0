package unnamed;

import com.freestylelibre.penabstractionservice.nfc.results.PenData;
import com.freestylelibre.penabstractionservice.nfc.results.PenDose;

import java.sql.SQLException;
import java.util.List;

/** Where the pen service keeps the pens set up and the doses read from them. */
public interface PenDataStore {
    /** The pen of the serial number with the insulin set up for it; null when it is not set up. */
    PenData getPenData(String serialNumber) throws SQLException;

    /** Keeps the doses of the pen not kept yet; returns how many were added. */
    int saveDoses(String serialNumber, List<PenDose> doses) throws SQLException;
}
