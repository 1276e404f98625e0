package unnamed

/** Base of the stubs; declares no members. */
open class StubBase
