package unnamed

/** Base of the providers; declares no members. */
interface BaseProvider
