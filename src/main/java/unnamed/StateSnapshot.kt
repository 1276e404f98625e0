package unnamed

/** A state read at one moment. */
interface StateSnapshot
