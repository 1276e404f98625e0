package com.torvodor.app.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The stored state of the glucose alarms: one row.
 */
@DatabaseTable(tableName = "alarms_state")
public class AlarmsStateEntity {

    @DatabaseField(id = true)
    public int id = 1;

    @DatabaseField
    public boolean isSignalLossAlarmUserDismissed;

    @DatabaseField
    public boolean isSignalLossEpisodeOngoing;

    @DatabaseField
    public boolean isSignalLossAlarmCleared;

    // Episode flags of the other alarms (for the alarm engine): an episode is ongoing while its
    // condition holds; the alarm is presented while its notification is up; the timestamp is
    // when the user dismissed it (0: not dismissed).
    @DatabaseField
    public boolean isSignalLossAlarmPresented;

    @DatabaseField
    public long signalLossAlarmTimestamp;

    @DatabaseField
    public boolean isLowEpisodeOngoing;

    @DatabaseField
    public boolean isLowAlarmPresented;

    @DatabaseField
    public long lowAlarmTimestamp;

    @DatabaseField
    public boolean isHighEpisodeOngoing;

    @DatabaseField
    public boolean isHighAlarmPresented;

    @DatabaseField
    public long highAlarmTimestamp;

    @DatabaseField
    public boolean isFixLowEpisodeOngoing;

    @DatabaseField
    public boolean isFixLowAlarmPresented;

    @DatabaseField
    public long fixLowAlarmTimestamp;

    @DatabaseField
    public boolean isAlarmsUnavailableEpisodeOngoing;

    @DatabaseField
    public boolean isAlarmsUnavailableAlarmPresented;

    @DatabaseField
    public long alarmsUnavailableAlarmTimestamp;

    /** "fix_low", "low", "high" or "signal_loss": the glucose alarm presented last. */
    @DatabaseField
    public String lastAlarmType;

    public AlarmsStateEntity() {
    }
}
