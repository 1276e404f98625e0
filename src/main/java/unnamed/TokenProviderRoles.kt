package unnamed

import java.util.concurrent.CopyOnWriteArrayList

/*
 * The small roles TokenProvider plays besides its helpers: it supplies the current configuration
 * value and reads long values.
 */

/** Supplies the current value of the configuration registry, and reads a held long. */
interface ValueProvider2 {
    fun provide(): Any?
    fun mapToLong(value: Any?): Any?
}

/** Marker: the object may be handed errors to report. */
interface ErrorHandler

/** Marker: the object takes part in the app's configuration. */
interface Configurable

/** Marker: the object holds something to release. */
interface Closeable

/** Something that holds a long value. */
interface LongValueHolder {
    fun longValue(): Long
}

/** The entries registered with the configuration registry, in order of registration. */
object ConfigList {
    @JvmField
    val ITEMS: MutableList<Any?> = CopyOnWriteArrayList()
}

/** Holds the current configuration entry; set replaces it. */
class ConfigRegistry {

    /** One configuration value. */
    class Entry(private val value: Any?) {
        fun value(): Any? = value
    }

    @Volatile
    private var current = Entry(null)

    fun current(): Entry = current

    fun set(value: Any?) {
        ConfigList.ITEMS.add(value)
        current = Entry(value)
    }

    companion object {
        @JvmField
        val INSTANCE = ConfigRegistry()
    }
}

/** The stored codes of the pen list's edit flows (EditFlow values are stored as value - 1). */
object EnumValues {
    /** The flow values 1..count. */
    @JvmStatic
    fun all(count: Int): IntArray = IntArray(count) { it + 1 }

    @JvmStatic
    fun storedValue(flow: Int): Int = flow - 1
}

/** A segment of a byte buffer: 8192 bytes, the readable part between pos and limit. */
class BufferSegment {
    @JvmField
    val data = ByteArray(8192)
    @JvmField
    var pos = 0
    @JvmField
    var limit = 0
    /** Shared with another buffer, so it must not be reused. */
    @JvmField
    var shared = false
    @JvmField
    var next: BufferSegment? = null
    @JvmField
    var prev: BufferSegment? = null
}
