package unnamed

/** The sensor side of the running app session: the controller it scans with. */
class SensorSession(val controller: SensorController)
