package unnamed

/** Base of the scopes; declares no members. */
abstract class AbstractScope
