package unnamed

import android.content.Context
import com.google.gson.JsonParser
import com.torvodor.app.ui.common.WebViewActivity
import io.reactivex.Single
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Client of the configuration and document service: the app configuration, the labeling documents
 * (user guides and the other downloadable files) and their index. The base URL of the service is
 * a setting kept in the "config_service" preferences.
 */
class LabelingService(context: Context) {

    private val context: Context = context.applicationContext ?: context

    /** The absolute URL of a path on the service; throws when no base URL is set. */
    fun urlOf(path: String): String {
        val base = getBaseUrl(context)
        if (base.isNullOrEmpty()) throw IOException("No configuration service base URL set")
        return base.trimEnd('/') + "/" + path.trimStart('/')
    }

    /** GETs the path and returns the body; each block read reports its percentage. */
    fun download(path: String, progress: WebViewActivity.ProgressListener? = null): ByteArray =
        fetch(urlOf(path), progress)

    private fun fetch(url: String, progress: WebViewActivity.ProgressListener?): ByteArray {
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.connectTimeout = TIMEOUT_MILLIS
        connection.readTimeout = TIMEOUT_MILLIS
        try {
            val code = connection.responseCode
            if (code != HttpURLConnection.HTTP_OK) throw IOException("HTTP $code for $url")
            val total = connection.contentLength
            val out = ByteArrayOutputStream()
            connection.inputStream.use { input ->
                val buffer = ByteArray(8192)
                while (true) {
                    val n = input.read(buffer)
                    if (n < 0) break
                    out.write(buffer, 0, n)
                    if (total > 0) progress?.onProgress(out.size() * 100 / total)
                }
            }
            progress?.onProgress(100)
            return out.toByteArray()
        } finally {
            connection.disconnect()
        }
    }

    /** The URL of a document named in the service's labeling index. */
    fun documentUrl(name: String): String {
        val index = JsonParser.parseString(String(download(INDEX_PATH))).asJsonObject
        val path = index.get(name)?.asString ?: throw IOException("No document $name")
        return urlOf(path)
    }

    /** The user guide for the unit ("mg" or "mmol"), found in the labeling index. */
    fun getUserGuideUrl(unit: String, progress: WebViewActivity.ProgressListener?): Single<String> =
        Single.fromCallable {
            progress?.onProgress(0)
            documentUrl("user_guide_$unit").also { progress?.onProgress(100) }
        }

    /** Downloads the document into the cache directory and returns the file. */
    fun downloadDocument(type: DownloadableFileType, progress: WebViewActivity.ProgressListener?): File {
        val url = documentUrl(type.documentName)
        val file = File(context.cacheDir, type.documentName + "." + url.substringAfterLast('/').substringAfterLast('.', "html"))
        file.writeBytes(fetch(url, progress))
        return file
    }

    companion object {
        const val PREFERENCES = "config_service"
        const val KEY_BASE_URL = "base_url"
        const val CONFIG_PATH = "config/app_config.json"
        const val INDEX_PATH = "labeling/index.json"
        private const val TIMEOUT_MILLIS = 15000

        @JvmStatic
        fun setBaseUrl(context: Context, baseUrl: String?) {
            context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(KEY_BASE_URL, baseUrl).apply()
        }

        @JvmStatic
        fun getBaseUrl(context: Context): String? =
            context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(KEY_BASE_URL, null)
    }
}
