package unnamed

/** The type of a model element's value. */
interface ModelType
