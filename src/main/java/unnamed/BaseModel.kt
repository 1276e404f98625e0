package unnamed

/** Base of the plain models; declares no members. */
open class BaseModel
