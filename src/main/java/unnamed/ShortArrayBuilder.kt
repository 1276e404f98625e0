/*
 * Wraps a short array, counting all given elements as used, and builds copies cut to the used
 * size.
 */
package unnamed

/**
 * {@link ArrayBuilder} implementation for
 * primitive {@code short} elements.
 */
class ShortArrayBuilder(bufferWithData: ShortArray) : ArrayBuilder<ShortArray>() {
    var buffer: ShortArray

    var size = 0

    init {
        buffer = bufferWithData
        size = buffer.size
        ensureCapacity(10)
    }

    override fun build(): ShortArray {
        return buffer.copyOf(size)
    }

    override fun ensureCapacity(minCapacity: Int) {
        if (buffer.size < minCapacity) {
            // Example: a 3-element start asks for 10, doubles to 6 and takes 10; an 8-element
            // start doubles to 16.
            var newCapacity = buffer.size * 2
            if (minCapacity > newCapacity) newCapacity = minCapacity
            buffer = buffer.copyOf(newCapacity)
        }
    }

    override fun size(): Int = size
}
