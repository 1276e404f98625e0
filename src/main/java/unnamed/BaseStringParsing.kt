package unnamed

/** Base of the string parsing helpers; declares no members. */
open class BaseStringParsing
