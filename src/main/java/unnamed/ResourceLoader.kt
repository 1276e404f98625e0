/*
 * Opens a resource by path as a stream. It uses this class's loader, or the system loader when
 * that loader is null, and returns null when no resource matches.
 */
package unnamed

import java.io.InputStream

object ResourceLoader {
    @JvmStatic
    fun getResourceStream(resourcePath: String): InputStream? {
        // Best attempt to get instance classloader
        val instanceClassLoader = ResourceLoader::class.java.classLoader

        if (instanceClassLoader == null) {
            return ClassLoader.getSystemResourceAsStream(resourcePath)
        }

        val resourceUrl = instanceClassLoader.getResource(resourcePath) ?: return null

        // Turns off URL connection caching, which for jar URLs avoids reusing a cached jar file.
        val connection = resourceUrl.openConnection().apply {
            useCaches = false
        }

        return connection.getInputStream()
    }
}
