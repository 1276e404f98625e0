package unnamed

import java.util.LinkedHashMap

/**
 * A [BaseModel] that holds a map of entries in insertion order.
 */
class EntryMap : BaseModel() {
    /**
     * Keeps insertion order; keys and values may be null.
     */
    @JvmField
    val entries = LinkedHashMap<Any?, Any?>()
}
