package com.torvodor.app.services

import android.content.Context
import java.io.File
import unnamed.Logger2

/**
 * The app's event log: numbered events (scan failures, account errors, app errors) kept with
 * their time in a file of the app, newest last, at most [MAX_EVENTS] of them.
 */
object EventLogService {
    private const val FILE_NAME = "event_log.txt"
    private const val MAX_EVENTS = 500

    /** Records event [code] now. */
    @JvmStatic
    fun logEvent(context: Context?, code: Int) {
        record(context, "event", code)
    }

    /** Records app error [code] now. */
    @JvmStatic
    fun logAppError(context: Context?, code: Int) {
        record(context, "error", code)
    }

    @Synchronized
    private fun record(context: Context?, kind: String, code: Int) {
        Logger2.info("[EventLog] %s %d", kind, code)
        val dir = context?.filesDir ?: return
        val file = File(dir, FILE_NAME)
        val lines = if (file.exists()) file.readLines().toMutableList() else mutableListOf()
        lines.add("${System.currentTimeMillis()},$kind,$code")
        file.writeText(lines.takeLast(MAX_EVENTS).joinToString("\n", postfix = "\n"))
    }
}
