package unnamed

import android.content.Context
import android.os.Build
import android.os.StatFs
import com.torvodor.app.core.App
import java.io.File
import java.util.Locale

/** Facts about the device and its storage, as the app's requests and screens need them. */
object DeviceHeaders {
    /** Whitespace, as the sign-out steps of the agreement screens read it. */
    @JvmField
    val PATTERN: java.util.regex.Pattern = java.util.regex.Pattern.compile("\\s")


    /** The start intent (NavigationUtils.createStartIntent), under the name the agreement decline handler uses. */
    @JvmStatic
    fun createSplashIntent(context: Context, startIntent: javax.inject.Provider<android.content.Intent>?): android.content.Intent =
        NavigationUtils.createStartIntent(context, startIntent)

    /** The headers that tell the document service which device and language ask. */
    @JvmStatic
    fun current(): Map<String, String> = mapOf(
        "X-Device-Platform" to "Android",
        "X-Device-OS-Version" to (Build.VERSION.RELEASE ?: ""),
        "X-Device-Model" to (Build.MODEL ?: ""),
        "Accept-Language" to Locale.getDefault().toLanguageTag()
    )

    /** Free bytes in the app's files directory. */
    @JvmStatic
    fun availableStorage(context: Context): Long = StatFs(context.filesDir.path).availableBytes

    /** Makes dir an empty folder: whatever was there is deleted. */
    @JvmStatic
    fun prepare(dir: File) {
        dir.deleteRecursively()
        dir.mkdirs()
    }

    @JvmStatic
    fun pathOf(file: File): String = file.absolutePath

    /** The country screen offers "learn more" (the app tour) when the app configuration says so. */
    @JvmStatic
    fun isLearnMoreEnabled(): Boolean = App.configuration?.getBoolean(ConfigKey.ShowLearnMore) == true

    /** Streaming sensors have serial numbers that start with "3". */
    @JvmStatic
    fun isStreamingCapable(serialNumber: String?): Boolean = serialNumber?.startsWith("3") == true

    /** True when the app's current sensor is a streaming one. */
    @JvmStatic
    fun isFsl2(context: Context): Boolean =
        isStreamingCapable(App.fromContext(context)?.sensorStore?.get()?.currentSensor?.serialNumber)
}
