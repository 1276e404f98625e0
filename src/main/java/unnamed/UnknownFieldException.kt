package unnamed

import kotlinx.serialization.SerializationException as il3

/**
 * The message names the index, e.g. index 5 gives "An unknown field for index 5".
 */
class UnknownFieldException(index: Int) : il3("An unknown field for index $index")
