package unnamed

/** A type as the type checker sees it. */
interface TypeWrapper
