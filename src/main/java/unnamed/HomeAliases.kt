package unnamed

// The names the home screen gives to types of the app (its injection hook and alarm notifications).

/** The app's component as the home screen's injection hook receives it. */
typealias ComponentHolder = AppComponent

/** The type of an alarm notification (the extra the home screen reads). */
typealias SensorNotificationType = AlarmType
