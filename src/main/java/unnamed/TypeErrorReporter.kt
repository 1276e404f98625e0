package unnamed

/** Receives the errors found while refining types. */
interface TypeErrorReporter
