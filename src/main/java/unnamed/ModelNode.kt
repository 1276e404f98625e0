package unnamed

/** A node of a model. */
interface ModelNode
