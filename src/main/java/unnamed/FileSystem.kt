/*
 * Declares the file operations callers go through instead of java.io directly; SYSTEM exposes one
 * shared AppUtils instance as a static field.
 */
package unnamed

import java.io.File
import java.io.FileNotFoundException

interface FileSystem {
    /**
     * Makes FileNotFoundException a declared checked exception for Java callers.
     */
    @Throws(FileNotFoundException::class)
    fun openReader(file: File): Source

    fun rename(from: File, to: File)

    fun createDirectories(file: File)

    fun source(file: File): Sink

    fun size(file: File): Long

    fun sink(file: File): Sink

    fun exists(file: File): Boolean

    fun delete(file: File)

    companion object {
        @JvmField
        val SYSTEM = AppUtils()
    }
}
