package unnamed

import android.content.Context
import java.io.File
import java.io.IOException

/**
 * Downloads agreement documents from the document service (through api) and keeps them under the
 * app's files directory, one folder per agreement type and version.
 */
class AgreementManager(context: Context) : AgreementRepository {
    @JvmField
    val context: Context = context.applicationContext ?: context

    @JvmField
    val api = AgreementApi(LabelingService(this.context))

    /** Writes the body of a successful answer to a file in the cache (named name, else a new name). */
    fun saveResponse(response: Response, name: String?): File {
        val body = response.body as? ByteArray
        if (!response.isSuccessful() || body == null) {
            throw IOException("Download failed: HTTP ${response.rawResponse.code}")
        }
        val file = if (name != null) File(context.cacheDir, name) else File.createTempFile("agreement", ".zip", context.cacheDir)
        file.writeBytes(body)
        return file
    }

    /**
     * The number of the latest version of the agreement document for the locale's document
     * set, read from the document service when subscribed (BaseActivity's daily agreement check).
     */
    override fun fetchDocument(locale: String, type: AgreementType): io.reactivex.Single<Int> =
        io.reactivex.Single.fromCallable {
            val response = api.getAgreementVersion(DeviceHeaders.current(), locale, type).execute()
            if (!response.isSuccessful()) {
                throw IOException("Agreement version of $type: HTTP ${response.rawResponse.code}")
            }
            (response.body as String).trim().toInt()
        }

    /** The folder holding the unpacked document of this version of the agreement. */
    fun getAgreementFile(version: String, agreement: Agreement): File =
        File(context.filesDir, "agreements/${agreement.type.key}/$version")
}
