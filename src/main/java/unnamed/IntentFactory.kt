/*
 * Gives access to the app's preferences and their editors by handing every call on to
 * PreferenceEditors, with three names for the same editor lookup, and unpacks a zip archive into a
 * folder. The unzip reads entries one at a time, resolving each against the folder's canonical
 * path and stopping with an IOException before writing any entry that resolves outside it.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import java.io.File
import java.io.IOException
import java.util.zip.ZipInputStream

/** File helpers for downloaded documents, and the app's preferences under the names callers use. */
object IntentFactory {

    @JvmStatic
    fun getPreferences(context: Context?, secure: Boolean): SharedPreferences? = PreferenceEditors.getPreferences(context, secure)

    @JvmStatic
    fun getEditor(context: Context?, secure: Boolean): SharedPreferences.Editor? = PreferenceEditors.getEditor(context, secure)

    @JvmStatic
    fun getPreferencesEditor(context: Context?, secure: Boolean): SharedPreferences.Editor? = PreferenceEditors.getEditor(context, secure)

    @JvmStatic
    fun editPreferences(context: Context?, secure: Boolean): SharedPreferences.Editor? = PreferenceEditors.getEditor(context, secure)

    /** Unpacks the zip archive into dir; an entry that would land outside dir is refused. */
    @JvmStatic
    @Throws(IOException::class)
    fun unzip(zip: File, dir: File) {
        // The canonical form resolves ".." and links, so the prefix check below compares two
        // resolved paths.
        val root = dir.canonicalFile
        ZipInputStream(zip.inputStream().buffered()).use { input ->
            while (true) {
                val entry = input.nextEntry ?: break
                val target = File(root, entry.name).canonicalFile
                // The trailing separator matters: an entry "../dirX/a" next to a folder "dir"
                // would otherwise pass the prefix test, and an entry resolving to the folder
                // itself also fails here.
                if (!target.path.startsWith(root.path + File.separator)) {
                    throw IOException("Zip entry outside the target folder: ${entry.name}")
                }
                if (entry.isDirectory) {
                    target.mkdirs()
                } else {
                    // An archive need not list parent folders as entries of their own, so they are
                    // created here.
                    target.parentFile?.mkdirs()
                    // copyTo stops at the end of the current entry, since ZipInputStream reports
                    // end of stream there.
                    target.outputStream().use { input.copyTo(it) }
                }
            }
        }
    }
}
