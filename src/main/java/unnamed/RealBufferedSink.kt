/*
 * Buffers writes in memory before handing them to a wrapped Sink. Each write method first checks
 * that the sink is still open, appends to bufferField, then calls M(), which passes part of the
 * buffer downstream; flush() and close() push out whatever remains. After close(), every write
 * method, M() and flush() throw IllegalStateException through check.
 */
package unnamed

import java.nio.ByteBuffer

class RealBufferedSink(
    val sink: Sink
) : BufferedSink {

    val bufferField: Buffer = Buffer()
    var closed: Boolean = false

    override fun B0(value: Long): BufferedSink {
        check(!closed) { "closed" }
        bufferField.f0(value)
        return M()
    }

    /**
     * Hands the sink only the byte count reported by bufferField.e(); when that count is zero or
     * less, nothing is written.
     */
    override fun M(): BufferedSink {
        check(!closed) { "closed" }
        val read: Long = bufferField.e()
        if (read > 0L) {
            sink.write(bufferField, read)
        }
        return this
    }

    override fun writeUtf8(string: String): BufferedSink {
        check(!closed) { "closed" }
        bufferField.writeUtf8(string)
        return M()
    }

    override fun a(): Buffer {
        return bufferField
    }

    override fun write(source: Buffer, byteCount: Long) {
        check(!closed) { "closed" }
        bufferField.write(source, byteCount)
        M()
    }

    override fun b0(value: Long): BufferedSink {
        check(!closed) { "closed" }
        bufferField.l0(value)
        return M()
    }

    /**
     * A second call returns at once. The final write and sink.close() are each attempted even if
     * the other fails; closed is set before rethrowing, and only the first failure is thrown.
     */
    override fun close() {
        if (closed) return

        var thrown: Throwable? = null
        try {
            if (bufferField.size > 0) {
                sink.write(bufferField, bufferField.size)
            }
        } catch (e: Throwable) {
            thrown = e
        }

        try {
            sink.close()
        } catch (e: Throwable) {
            if (thrown == null) thrown = e
        }

        closed = true

        if (thrown != null) throw thrown
    }

    override fun timeout(): Timeout {
        return sink.timeout()
    }

    /**
     * Unlike M(), sends the whole buffer size, then calls sink.flush() even when the buffer is
     * empty.
     */
    override fun flush() {
        check(!closed) { "closed" }
        if (bufferField.size > 0) {
            sink.write(bufferField, bufferField.size)
        }
        sink.flush()
    }

    override fun isOpen(): Boolean = !closed

    override fun toString(): String {
        return "buffer($sink)"
    }

    override fun write(source: ByteArray): BufferedSink {
        check(!closed) { "closed" }
        bufferField.S(0, source.size, source)
        return M()
    }

    override fun writeByte(b: Int): BufferedSink {
        check(!closed) { "closed" }
        bufferField.d0(b)
        return M()
    }

    override fun writeInt(value: Int): BufferedSink {
        check(!closed) { "closed" }
        bufferField.n0(value)
        return M()
    }

    override fun writeShort(value: Int): BufferedSink {
        check(!closed) { "closed" }
        bufferField.q0(value)
        return M()
    }

    override fun x0(offset: Int, byteCount: Int, source: ByteArray): BufferedSink {
        check(!closed) { "closed" }
        bufferField.S(offset, byteCount, source)
        return M()
    }

    override fun write(byteString: ByteString): BufferedSink {
        check(!closed) { "closed" }
        byteString.x(bufferField)
        return M()
    }

    /**
     * Returns the byte count from bufferField.write, not anything from M().
     */
    override fun write(source: ByteBuffer): Int {
        check(!closed) { "closed" }
        val result: Int = bufferField.write(source)
        M()
        return result
    }
}
