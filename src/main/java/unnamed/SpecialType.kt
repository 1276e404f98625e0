package unnamed

/** A type that the type checker treats apart from ordinary class types. */
interface SpecialType : TypeWrapper
