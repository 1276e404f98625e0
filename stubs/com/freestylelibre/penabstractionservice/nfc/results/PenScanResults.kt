// Stand-in for the pen libraries (a device; not served by any registry): the outcome of reading a
// pen by NFC.
package com.freestylelibre.penabstractionservice.nfc.results

import android.os.Parcel
import android.os.Parcelable
import com.freestylelibre.penabstractionservice.constants.PenScanErrors
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * The result of a pen scan: [success] when the pen and its dose log were read and no dose carries
 * an unrecoverable error, else [error] tells why. [penData] is the pen read (for a scan that could
 * not read the pen, a pen with an empty serial number) and [doses] its dose log, newest first.
 */
@Serializable
class PenScanResults(
    var success: Boolean,
    var error: PenScanErrors,
    val penData: PenData,
    val doses: List<PenDose>?
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(json.encodeToString(serializer(), this))
    }

    override fun describeContents(): Int = 0

    override fun equals(other: Any?): Boolean =
        other is PenScanResults && success == other.success && error == other.error &&
            penData == other.penData && doses == other.doses

    override fun hashCode(): Int = penData.hashCode() * 31 + (doses?.hashCode() ?: 0)

    override fun toString(): String =
        "PenScanResults(success=$success, error=$error, penData=$penData, doses=${doses?.size})"

    companion object {
        private val json = Json { ignoreUnknownKeys = true }

        /** A failed scan that read no pen. */
        @JvmStatic
        fun failure(error: PenScanErrors): PenScanResults =
            PenScanResults(false, error, PenData(0L, null, null, null, null, "", null, null), null)

        @JvmField
        val CREATOR: Parcelable.Creator<PenScanResults> = object : Parcelable.Creator<PenScanResults> {
            override fun createFromParcel(source: Parcel): PenScanResults =
                json.decodeFromString(serializer(), source.readString()!!)

            override fun newArray(size: Int): Array<PenScanResults?> = arrayOfNulls(size)
        }
    }
}
