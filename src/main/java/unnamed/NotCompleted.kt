package unnamed

/** Marks a state of a continuation that has not completed yet. */
interface NotCompleted
