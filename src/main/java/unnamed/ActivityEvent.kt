package unnamed

/** What happened to an activity. */
interface ActivityEvent
