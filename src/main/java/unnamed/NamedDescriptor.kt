package unnamed

/** A declaration that carries a name. */
interface NamedDescriptor
