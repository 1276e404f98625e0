package unnamed

/** A screen state as its provider hands it out. */
interface StateStream
