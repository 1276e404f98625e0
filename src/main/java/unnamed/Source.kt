package unnamed

import java.io.Closeable

/** Something bytes are read from; read gives the count read, -1 at the end. */
interface Source : Closeable {
    fun read(buffer: ByteArray, offset: Int, length: Int): Int
}

/** How a wrapped source is read; INSTANCE reads straight through. */
enum class DefaultStrategy {
    INSTANCE
}

/** A source read through a strategy. */
class SourceWrapper<S : Source>(val strategy: DefaultStrategy, val source: S) : Source by source
