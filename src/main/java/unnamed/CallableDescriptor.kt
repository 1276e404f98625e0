package unnamed

/** A callable declaration (function or property) of a described type. */
interface CallableDescriptor
