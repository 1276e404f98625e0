package unnamed

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * The agreement documents on the document service: for a document set (the app's locale) and an
 * agreement type, the number of its latest version ("agreements/SET/KEY.version", a text) and the
 * document itself ("agreements/SET/KEY.zip", a zip archive with an index.html).
 */
class AgreementApi(private val service: LabelingService) {

    fun getAgreementVersion(headers: Map<String, String>, version: String, type: AgreementType): Request =
        Request(service.urlOf("agreements/$version/${type.key}.version"), headers) { String(it, Charsets.UTF_8) }

    fun downloadAgreement(headers: Map<String, String>, version: String, type: AgreementType): Request =
        Request(service.urlOf("agreements/$version/${type.key}.zip"), headers) { it }

    /** One GET of the service, made by execute(). */
    class Request(
        private val url: String,
        private val headers: Map<String, String>,
        private val convert: (ByteArray) -> Any
    ) {
        /** Answers the status and, when it is a success, the converted body; throws IOException when the service can't be reached. */
        fun execute(): Response {
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.connectTimeout = TIMEOUT_MILLIS
            connection.readTimeout = TIMEOUT_MILLIS
            headers.forEach { (name, value) -> connection.setRequestProperty(name, value) }
            try {
                val code = connection.responseCode
                if (code !in 200..299) {
                    return Response(Response.Raw(code), null)
                }
                val out = ByteArrayOutputStream()
                connection.inputStream.use { it.copyTo(out) }
                return Response(Response.Raw(code), convert(out.toByteArray()))
            } finally {
                connection.disconnect()
            }
        }
    }

    companion object {
        private const val TIMEOUT_MILLIS = 15000
    }
}

/** The answer of the document service: its status line and its body (null unless a success). */
class Response(@JvmField val rawResponse: Raw, @JvmField val body: Any?) {

    class Raw(@JvmField val code: Int)

    fun isSuccessful(): Boolean = rawResponse.code in 200..299
}

/** What downloading a document gave: where its unpacked files are. */
sealed class DownloadResult {
    class Success(@JvmField val location: String) : DownloadResult()
}

/** The device has too little free storage for a download. */
class InsufficientStorageException : RuntimeException("Not enough free storage")
