package unnamed

/** The state of a screen at one moment, as its view shows it. */
interface ScreenState
