/*
 * Holds the four navigation arguments for a pen color settings screen and rebuilds them from a
 * Bundle. fromBundle checks penModel, penColor, penSerialNumber, then penColors, and throws
 * IllegalArgumentException at the first missing key. The string keys may still carry null values,
 * but penColors may not.
 */
package unnamed

import android.os.Bundle
import androidx.navigation.NavArgs
import com.torvodor.app.insulinpens.models.PenColor

data class IPSettingsColorFragmentArgs(
    val penModel: String?,
    val penColor: Int,
    val penSerialNumber: String?,
    val penColors: Array<PenColor>,
) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): IPSettingsColorFragmentArgs {
            // The class loader is set before any read so that the PenColor parcelables inside
            // penColors can be unmarshalled.
            bundle.classLoader = IPSettingsColorFragmentArgs::class.java.classLoader
            val __penModel: String?
            if (bundle.containsKey("penModel")) {
                __penModel = bundle.getString("penModel")
            } else {
                throw IllegalArgumentException("Required argument \"penModel\" is missing and does not have an android:defaultValue")
            }
            val __penColor: Int
            if (bundle.containsKey("penColor")) {
                // If the key holds a value that is not an Int, getInt returns 0 rather than
                // failing.
                __penColor = bundle.getInt("penColor")
            } else {
                throw IllegalArgumentException("Required argument \"penColor\" is missing and does not have an android:defaultValue")
            }
            val __penSerialNumber: String?
            if (bundle.containsKey("penSerialNumber")) {
                __penSerialNumber = bundle.getString("penSerialNumber")
            } else {
                throw IllegalArgumentException("Required argument \"penSerialNumber\" is missing and does not have an android:defaultValue")
            }
            val __penColors: Array<PenColor>?
            if (bundle.containsKey("penColors")) {
                __penColors =
                    bundle.getParcelableArray("penColors")?.let { Array(it.size) { index -> it[index] as PenColor } }
                if (__penColors == null) {
                    throw IllegalArgumentException("Argument \"penColors\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"penColors\" is missing and does not have an android:defaultValue")
            }
            return IPSettingsColorFragmentArgs(__penModel, __penColor, __penSerialNumber,
                __penColors)
        }
    }
}
