/*
 * Holds the instructions screen's navigation argument, a nullable pen serial number, and rebuilds
 * it from a Bundle.
 */
package unnamed

import android.os.Bundle
import androidx.navigation.NavArgs

data class IPInstructionForUseFragmentArgs(
    val penSerialNumber: String?,
) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): IPInstructionForUseFragmentArgs {
            bundle.classLoader = IPInstructionForUseFragmentArgs::class.java.classLoader
            val __penSerialNumber : String?
            if (bundle.containsKey("penSerialNumber")) {
                __penSerialNumber = bundle.getString("penSerialNumber")
            } else {
                throw IllegalArgumentException("Required argument \"penSerialNumber\" is missing and does not have an android:defaultValue")
            }
            return IPInstructionForUseFragmentArgs(__penSerialNumber)
        }
    }
}
