package unnamed

import android.content.Context
import android.os.Build
import android.os.StatFs

/** Resource and device helpers for dialogs and requests. */
object DialogResources {

    /** A dialog's resolved title and message; null where the id is 0 or there is no context. */
    class TitlePair(@JvmField val title: String?, @JvmField val message: String?)

    /** The string of the id; null for id 0 or no context. */
    @JvmStatic
    fun getString(context: Context?, id: Int): String? =
        if (context == null || id == 0) null else context.getString(id)

    @JvmStatic
    fun getTitlePair(titleId: Int, messageId: Int, context: Context?): TitlePair =
        TitlePair(getString(context, titleId), getString(context, messageId))

    /** dp converted to whole pixels of the context's screen (1:1 without a context). */
    @JvmStatic
    fun dpToPx(dp: Float, context: Context?): Int {
        val density = context?.resources?.displayMetrics?.density ?: 1f
        return Math.round(dp * density)
    }

    /** The platform header value sent with web requests: "Android <release> (API <n>)". */
    @JvmStatic
    fun platformHeader(context: Context?): String = "Android ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})"

    /** Free bytes on the storage that holds the app's files. */
    @JvmStatic
    fun getAvailableBytes(context: Context): Long = StatFs(context.filesDir.absolutePath).availableBytes
}
