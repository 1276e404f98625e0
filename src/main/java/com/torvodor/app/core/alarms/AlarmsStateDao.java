package com.torvodor.app.core.alarms;

import com.j256.ormlite.dao.Dao;
import com.torvodor.app.database.AlarmsStateEntity;

import java.sql.SQLException;

/**
 * Reads and writes the one stored row of alarm state. Without a database (dao null) the state
 * lives in memory only.
 */
public class AlarmsStateDao {
    private final Dao<AlarmsStateEntity, Integer> dao;

    public AlarmsStateDao(Dao<AlarmsStateEntity, Integer> dao) {
        this.dao = dao;
    }

    /** The stored state, or a fresh one (nothing ongoing) when none was stored yet. */
    public AlarmsStateEntity queryState() throws SQLException {
        AlarmsStateEntity stored = dao != null ? dao.queryForId(1) : null;
        return stored != null ? stored : new AlarmsStateEntity();
    }

    public void save(AlarmsStateEntity state) throws SQLException {
        if (dao != null) {
            dao.createOrUpdate(state);
        }
    }
}
