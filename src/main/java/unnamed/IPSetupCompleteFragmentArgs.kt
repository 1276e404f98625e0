/*
 * Holds the four navigation arguments for the setup-complete screen and rebuilds them from a
 * Bundle. fromBundle reads the keys in a fixed order (penScanResults, selectedPen, insulinType,
 * insulinBrand) and stops at the first one that fails. A missing key raises
 * IllegalArgumentException, and a declared type that is neither Parcelable nor Serializable raises
 * UnsupportedOperationException. A key that is present but maps to null gives a null property.
 */
package unnamed

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.freestylelibre.penabstractionservice.nfc.results.PenScanResults
import com.torvodor.app.insulinpens.models.InsulinBrand
import com.torvodor.app.insulinpens.models.InsulinType
import com.torvodor.app.insulinpens.models.PenInfo
import java.io.Serializable

data class IPSetupCompleteFragmentArgs(
    val penScanResults: PenScanResults?,
    val selectedPen: PenInfo?,
    val insulinType: InsulinType?,
    val insulinBrand: InsulinBrand?,
) : NavArgs {

    companion object {
        /**
         * JvmStatic lets Java callers call fromBundle on the class itself, without going through
         * Companion.
         */
        @JvmStatic
        fun fromBundle(bundle: Bundle): IPSetupCompleteFragmentArgs {
            // This must run before any get call so the bundle can rebuild stored objects of this
            // app's own classes.
            bundle.classLoader = IPSetupCompleteFragmentArgs::class.java.classLoader
            val __penScanResults : PenScanResults?
            if (bundle.containsKey("penScanResults")) {
                // The check is made on the declared class, not the stored value, so it gives the
                // same result on every call. A stored value of another type only fails at the cast
                // below, with ClassCastException.
                if (Parcelable::class.java.isAssignableFrom(PenScanResults::class.java) ||
                    Serializable::class.java.isAssignableFrom(PenScanResults::class.java)) {
                    // The nullable cast turns a key stored as null into null instead of throwing.
                    __penScanResults = bundle.get("penScanResults") as PenScanResults?
                } else {
                    throw UnsupportedOperationException(PenScanResults::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                // The key must be present even though its type is nullable, because no default
                // value is supplied.
                throw IllegalArgumentException("Required argument \"penScanResults\" is missing and " +
                        "does not have an android:defaultValue")
            }
            // selectedPen, insulinType and insulinBrand go through the same check, cast and error
            // steps as penScanResults.
            val __selectedPen : PenInfo?
            if (bundle.containsKey("selectedPen")) {
                if (Parcelable::class.java.isAssignableFrom(PenInfo::class.java) ||
                    Serializable::class.java.isAssignableFrom(PenInfo::class.java)) {
                    __selectedPen = bundle.get("selectedPen") as PenInfo?
                } else {
                    throw UnsupportedOperationException(PenInfo::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"selectedPen\" is missing and " +
                        "does not have an android:defaultValue")
            }
            val __insulinType : InsulinType?
            if (bundle.containsKey("insulinType")) {
                if (Parcelable::class.java.isAssignableFrom(InsulinType::class.java) ||
                    Serializable::class.java.isAssignableFrom(InsulinType::class.java)) {
                    __insulinType = bundle.get("insulinType") as InsulinType?
                } else {
                    throw UnsupportedOperationException(InsulinType::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"insulinType\" is missing and " +
                        "does not have an android:defaultValue")
            }
            val __insulinBrand : InsulinBrand?
            if (bundle.containsKey("insulinBrand")) {
                if (Parcelable::class.java.isAssignableFrom(InsulinBrand::class.java) ||
                    Serializable::class.java.isAssignableFrom(InsulinBrand::class.java)) {
                    __insulinBrand = bundle.get("insulinBrand") as InsulinBrand?
                } else {
                    throw UnsupportedOperationException(InsulinBrand::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"insulinBrand\" is missing and " +
                        "does not have an android:defaultValue")
            }
            // The values are passed in the constructor's order, so each property gets the bundle
            // value with the same key.
            return IPSetupCompleteFragmentArgs(__penScanResults,
                    __selectedPen, __insulinType, __insulinBrand)
        }
    }
}
