package unnamed

/** An arithmetic progression of ints from first towards last by step. */
class IntProgressionRef(val first: Int, val last: Int, val step: Int)
