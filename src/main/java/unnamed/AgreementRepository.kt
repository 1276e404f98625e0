package unnamed

import io.reactivex.Single

/** Where the screens learn the versions of the agreement documents (the agreement manager). */
interface AgreementRepository {
    /** The number of the latest version of the agreement document for the locale's document set. */
    fun fetchDocument(locale: String, type: AgreementType): Single<Int>
}
