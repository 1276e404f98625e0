package unnamed;

import com.freestylelibre.penabstractionservice.constants.PenDoseErrors;
import com.freestylelibre.penabstractionservice.nfc.results.PenData;
import com.freestylelibre.penabstractionservice.nfc.results.PenDose;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.SelectArg;
import com.torvodor.app.database.AppDatabaseImpl;
import com.torvodor.app.database.NoteEntity;
import com.torvodor.app.database.pas.PenDoseEntity;
import com.torvodor.app.database.pas.PenEntity;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

/**
 * The insulin pen store: pens and their doses, kept in the app's SQLite database (the pen tables
 * of DatabaseHelper). Its methods block: callers run them off the main thread.
 */
public class PenDatabaseSqlLiteImpl implements PenDataStore {
    public final AppDatabaseImpl database;
    public final ConsentTracker analytics;
    public final Dao<PenEntity, Integer> penDao;
    public final Dao<PenDoseEntity, Integer> penDoseDao;

    public PenDatabaseSqlLiteImpl(AppDatabaseImpl database, ConsentTracker analytics) {
        this.database = database;
        this.analytics = analytics;
        try {
            penDao = DaoManager.createDao(database.databaseHelper.getConnectionSource(), PenEntity.class);
            penDoseDao = DaoManager.createDao(database.databaseHelper.getConnectionSource(), PenDoseEntity.class);
        } catch (SQLException e) {
            throw new IllegalStateException("Can't open the pen tables", e);
        }
    }

    /** The dose table under the name the dose lookups use. */
    public Dao<PenDoseEntity, Integer> getDoseDao() {
        return penDoseDao;
    }

    /** The pen of that serial number with its insulin (getPenData); null for an unknown pen. */
    public PenData fetchPenBySerial(String serialNumber) throws SQLException {
        return getPenData(serialNumber);
    }

    /** Opens the database, creating its tables on the first start. */
    public void open() {
        database.databaseHelper.getWritableDatabase();
    }

    public static void logEnter(String method, String arguments) {
        Logger2.debug("[PenDatabase] enter %s %s", method, arguments);
    }

    public static void logExit(String method, String result) {
        Logger2.debug("[PenDatabase] exit %s %s", method, result);
    }

    public void log(String method, String arguments) {
        logEnter(method, arguments);
    }

    /** The pens set up, in the order they were set up. */
    public List<PenEntity> getPens() throws SQLException {
        return penDao.queryBuilder().orderBy("id", true).query();
    }

    public long countPens() throws SQLException {
        return penDao.countOf();
    }

    /** The pen of the serial number; null when none is set up. */
    public PenEntity findBySerial(String serialNumber) throws SQLException {
        if (serialNumber == null) {
            return null;
        }
        return penDao.queryBuilder().where().eq("serialNumber", new SelectArg(serialNumber)).queryForFirst();
    }

    @Override
    public PenData getPenData(String serialNumber) throws SQLException {
        PenEntity pen = findBySerial(serialNumber);
        return pen == null ? null : toPenData(pen);
    }

    /** The pen as the pen screens show it: what it reported, its name and colour, its insulin. */
    public static PenData toPenData(PenEntity pen) {
        long uniqueId;
        try {
            uniqueId = Long.parseLong(pen.getPenId());
        } catch (NumberFormatException e) {
            uniqueId = pen.id();
        }
        PenData data = new PenData(uniqueId, pen.getManufacturer(), pen.getModel(), pen.getName(), pen.getColor(),
                pen.getSerialNumber(), pen.getFirmwareVersion(), pen.getHardwareVersion());
        data.setInsulinType(pen.getInsulinType());
        data.setBrand(pen.getInsulinBrand());
        return data;
    }

    /**
     * Sets up the scanned pen (or updates the one of its serial number) with the name, colour and
     * insulin the user picked, and keeps the doses it reported.
     */
    public PenEntity savePen(PenData scanned, List<PenDose> doses, String name, String color, String insulinType,
                             int insulinCode, String insulinBrand) throws SQLException {
        logEnter("savePen()", "{serial=" + scanned.getSerialNumber() + "}");
        PenEntity pen = findBySerial(scanned.getSerialNumber());
        if (pen == null) {
            pen = new PenEntity(String.valueOf(scanned.getUniqueId()), scanned.getSerialNumber(), name);
        } else {
            pen.setName(name);
        }
        pen.setPenInfo(scanned.getModel(), scanned.getManufacturer(), scanned.getFirmwareVersion(),
                scanned.getHardwareVersion());
        pen.setColor(color);
        pen.setInsulin(insulinType, insulinCode, insulinBrand);
        penDao.createOrUpdate(pen);
        if (doses != null) {
            saveDoses(scanned.getSerialNumber(), doses);
        }
        logExit("savePen()", "{id=" + pen.id() + "}");
        return pen;
    }

    /**
     * Sets the insulin of the pen: its type as shown, its code (PenDoseEntity.INSULIN_*) and its
     * brand; false when no pen has the serial number.
     */
    public boolean updateInsulin(String serialNumber, String insulinType, int insulinCode, String insulinBrand)
            throws SQLException {
        PenEntity pen = findBySerial(serialNumber);
        if (pen == null) {
            return false;
        }
        pen.setInsulin(insulinType, insulinCode, insulinBrand);
        return penDao.update(pen) == 1;
    }

    /** Sets the colour of the pen; false when no pen has the serial number. */
    public boolean updateColor(String serialNumber, String color) throws SQLException {
        PenEntity pen = findBySerial(serialNumber);
        if (pen == null) {
            return false;
        }
        pen.setColor(color);
        return penDao.update(pen) == 1;
    }

    /** Sets the name of the pen; false when no pen has the serial number. */
    public boolean updateName(String serialNumber, String name) throws SQLException {
        PenEntity pen = findBySerial(serialNumber);
        if (pen == null) {
            return false;
        }
        pen.setName(name);
        return penDao.update(pen) == 1;
    }

    /**
     * Keeps the doses of the pen of the serial number that are not stored yet (by their number in
     * the pen's log), with the insulin the pen is set up with. Doses of a pen that is not set up
     * are not kept. Returns how many were added.
     */
    @Override
    public int saveDoses(String serialNumber, List<PenDose> doses) throws SQLException {
        logEnter("saveDoses()", "{serial=" + serialNumber + ", doses=" + doses.size() + "}");
        PenEntity pen = findBySerial(serialNumber);
        if (pen == null) {
            logExit("saveDoses()", "{added=0, pen not set up}");
            return 0;
        }
        Set<Long> known = new HashSet<>();
        for (PenDoseEntity stored : penDoseDao.queryBuilder().where().eq("pen", new SelectArg(pen.id())).query()) {
            known.add(stored.getDoseId());
        }
        int added = 0;
        for (PenDose dose : doses) {
            if (known.contains(dose.getDoseId())) {
                continue;
            }
            int flags = 0;
            for (PenDoseErrors error : dose.getErrors()) {
                if (error.statusBit >= 0) {
                    flags |= 1 << error.statusBit;
                }
            }
            boolean uncertain = dose.getErrors().contains(PenDoseErrors.ST_INTERRUPTED_DOSE);
            PenDoseEntity entity = new PenDoseEntity(pen, dose.getTimestamp(), dose.getUnits(), 0, pen.getInsulinCode(),
                    pen.getName(), flags, uncertain);
            entity.setDoseId(dose.getDoseId());
            entity.setInsulinBrand(pen.getInsulinBrand());
            penDoseDao.create(entity);
            known.add(dose.getDoseId());
            added++;
        }
        logExit("saveDoses()", "{added=" + added + "}");
        return added;
    }

    /** The doses of the pen of the serial number, oldest first; empty when it is not set up. */
    public List<PenDoseEntity> getDosesBySerial(String serialNumber) throws SQLException {
        PenEntity pen = findBySerial(serialNumber);
        if (pen == null) {
            return new java.util.ArrayList<>();
        }
        return penDoseDao.queryBuilder().orderBy("doseTime", true).where().eq("pen", new SelectArg(pen.id())).query();
    }

    /**
     * Writes a logbook note for each stored pen dose that has none yet (blocking; Kotlin callers
     * use the suspending createNotes, which runs it on IO).
     */
    public void writeDoseNotes() throws SQLException {
        Set<Integer> noted = new HashSet<>();
        for (NoteEntity note : database.noteDao.queryBuilder().where().isNotNull("penDose").query()) {
            if (note.penDoseEntity != null) {
                noted.add(note.penDoseEntity.getId());
            }
        }
        int created = 0;
        for (PenDoseEntity dose : penDoseDao.queryForAll()) {
            if (noted.contains(dose.getId())) {
                continue;
            }
            NoteEntity note = new NoteEntity();
            note.timestampUTC = dose.getDoseTime();
            note.timeZoneLocal = TimeZone.getDefault().getID();
            note.penDoseEntity = dose;
            note.doseType = dose.isPrime() ? DoseType.PRIME : DoseType.INJECTION;
            database.noteDao.create(note);
            created++;
        }
        Logger2.debug("[PenDatabase] created %d pen dose notes", created);
    }
}
