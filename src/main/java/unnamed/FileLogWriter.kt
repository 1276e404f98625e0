package unnamed

import io.reactivex.disposables.Disposable
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The logger's tree that writes to files: each line logged is queued in pendingEntries, and the
 * app's logging stream writes the queue to the current file in folderPath every few seconds
 * (SwitchingCallback kind 10). A file is closed at 1,000,000 bytes and a new one started.
 */
class FileLogWriter(@JvmField val folderPath: String) : Logger2.Tree() {

    @JvmField
    val pendingEntries: MutableList<LogEntry> = java.util.Collections.synchronizedList(ArrayList())

    @JvmField
    var currentFilePath: String? = null

    /** The logging stream's subscription; disposing it stops the writes. */
    @JvmField
    var subscription: Disposable? = null

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        pendingEntries.add(LogEntry(System.currentTimeMillis(), priority, tag, message))
    }

    companion object {
        private val PRIORITY_LETTERS = charArrayOf('?', '?', 'V', 'D', 'I', 'W', 'E', 'A')

        /** A new file name in folder, from the current time. */
        fun newFilePath(folder: String): String {
            val stamp = SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(Date())
            return File(folder, "log_$stamp.txt").path
        }

        /** One queued log line. */
        class LogEntry(val time: Long, val priority: Int, val tag: String?, val message: String) {
            override fun toString(): String {
                val stamp = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(Date(time))
                val letter = if (priority in PRIORITY_LETTERS.indices) PRIORITY_LETTERS[priority] else '?'
                return "$stamp $letter/${tag ?: "App"}: $message"
            }
        }
    }
}
