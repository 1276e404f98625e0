package unnamed

import android.content.Context
import java.util.Date

/**
 * The prompt to scan the sensor so that a gap in the streamed data is filled: which sensor was
 * prompted for which gap (start and end in ms; -1 unknown, 0 expired) and whether the prompt shows.
 */
object ScanToBackfillPrompt {
    private const val KEY_SENSOR = "scan_to_backfill_prompted_for_sensor"
    private const val KEY_GAP_START = "scan_to_backfill_prompted_for_gap_start"
    private const val KEY_GAP_END = "scan_to_backfill_prompted_for_gap_end"
    private const val KEY_VISIBLE = "scan_to_backfill_prompt_visible"

    @JvmField
    val dateFormatter = DateFormatter("yyyy-MM-dd HH:mm:ss.SSS Z")

    @JvmStatic
    fun clearPreferences(context: Context) {
        PreferenceEditors.getEditor(context, false)?.apply {
            remove(KEY_SENSOR)
            remove(KEY_GAP_START)
            remove(KEY_GAP_END)
            remove(KEY_VISIBLE)
            apply()
        }
    }

    @JvmStatic
    fun saveGapEnd(gapEnd: Long, context: Context) {
        PreferenceEditors.getEditor(context, false)?.apply {
            putLong(KEY_GAP_END, gapEnd)
            apply()
        }
    }

    @JvmStatic
    fun setPromptVisible(context: Context, visible: Boolean) {
        PreferenceEditors.getEditor(context, false)?.apply {
            putBoolean(KEY_VISIBLE, visible)
            apply()
        }
    }

    @JvmStatic
    fun isPromptVisible(context: Context): Boolean =
        PreferenceEditors.getPreferences(context, false)?.getBoolean(KEY_VISIBLE, false) ?: false

    /** Logs a gap: (duration ms, start ms or null, end ms or null). */
    @JvmStatic
    fun logGap(gap: kotlin.Triple<*, *, *>) {
        val start = (gap.second as? Long)?.let { dateFormatter.formatDate(Date(it)) } ?: "unknown"
        val end = (gap.third as? Long)?.let { dateFormatter.formatDate(Date(it)) } ?: "open"
        Logger2.debug("Gap of %d min from %s to %s", ((gap.first as? Long) ?: 0L) / 60000L, start, end)
    }
}
