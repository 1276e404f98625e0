/*
 * A serialization error raised for a field index that cannot be matched, with the index in its
 * message.
 */
package unnamed

import kotlinx.serialization.SerializationException

class UnknownFieldException(index: Int) : SerializationException("An unknown field for index $index")
