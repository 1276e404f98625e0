package com.torvodor.app.core.alarms;

import unnamed.AlarmSettings;

/**
 * Keeps the alarm settings: a change is stored and the alarms are worked out again at once, so
 * a new threshold or a switched-off alarm counts from the next check on.
 */
public class AlarmSettingsStore {
    private final AlarmsManager manager;

    AlarmSettingsStore(AlarmsManager manager) {
        this.manager = manager;
    }

    /** onSaved, when given, runs once the settings are stored and applied. */
    public void update(AlarmSettings settings, Runnable onSaved) {
        AlarmsManager.settings = settings;
        settings.save(manager.app);
        manager.scheduler.update(AlarmsManager.currentTime(), null);
        if (onSaved != null) {
            onSaved.run();
        }
    }
}
