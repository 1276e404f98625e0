package unnamed;

/**
 * What the phone allows the alarms at the moment, as last seen by a screen: bluetooth connect
 * permission and app notifications. Both are taken as allowed until a screen reads them.
 */
public class AlarmsState {
    public boolean blePermitted = true;
    public boolean notificationsEnabled = true;
}
