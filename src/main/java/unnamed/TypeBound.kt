package unnamed

/** Marks a simple (non-flexible) type that may stand as a bound. */
interface TypeBound
