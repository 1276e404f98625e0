package unnamed

import android.content.Context

/** Which product generation the app runs as. */
object ProductInfo {
    /** True for the second generation (the same check as the home screen's logo). */
    @JvmStatic
    fun isLibre2(context: Context): Boolean = DeviceHeaders.isFsl2(context)
}
