package unnamed

/** The context in which supertypes are refined. */
interface TypeContext
