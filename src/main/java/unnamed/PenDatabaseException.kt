package unnamed

/** The pen store holds something it can't use; [code] tells what (1: an invalid dose row). */
class PenDatabaseException(message: String, val code: Int) : Exception(message)
