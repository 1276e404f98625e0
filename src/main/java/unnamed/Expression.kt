package unnamed

/** An element of a declaration's model (annotations, owners). */
interface Expression
