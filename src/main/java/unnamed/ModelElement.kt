package unnamed

/** An element of a model. */
interface ModelElement
