package unnamed

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.NavArgs
import androidx.navigation.NavDirections
import com.freestylelibre.app.es.R
import com.freestylelibre.penabstractionservice.nfc.results.PenScanResults
import com.torvodor.app.insulinpens.models.InsulinBrand
import com.torvodor.app.insulinpens.models.InsulinType
import com.torvodor.app.insulinpens.models.PenColor
import com.torvodor.app.insulinpens.models.PenInfo

// Arguments and actions of the pen screens' navigation graphs (res/navigation/nav_graph_insulin_*).
// Objects go into the bundles as the pen screens read them: scan results as Parcelable, the
// models as Serializable.

/** The pen screens' bundle of a pen set-up under way: scan results, pen picked, insulin picked. */
internal fun penSetupBundle(
    penScanResults: PenScanResults?,
    selectedPen: PenInfo?,
    insulinType: InsulinType? = null,
    insulinBrand: InsulinBrand? = null
): Bundle = bundleOf(
    "penScanResults" to penScanResults,
    "selectedPen" to selectedPen,
    "insulinType" to insulinType,
    "insulinBrand" to insulinBrand
)

/** The scan step: the pen model picked and the insulin types offered later. */
data class IPScanFragmentArgs(val selectedPen: PenInfo?, val insulinTypes: Array<InsulinType>?) : NavArgs {
    companion object {
        @JvmStatic
        @Suppress("DEPRECATION", "UNCHECKED_CAST")
        fun fromBundle(bundle: Bundle): IPScanFragmentArgs {
            bundle.classLoader = IPScanFragmentArgs::class.java.classLoader
            return IPScanFragmentArgs(
                bundle.getSerializable("selectedPen") as PenInfo?,
                (bundle.getSerializable("insulinTypes") as Array<*>?)?.map { it as InsulinType }?.toTypedArray()
            )
        }
    }
}

/** The scan result step: the scan and the pen model picked. */
data class IPScanResultFragmentArgs(val penScanResults: PenScanResults?, val selectedPen: PenInfo?) : NavArgs {
    companion object {
        @JvmStatic
        @Suppress("DEPRECATION")
        fun fromBundle(bundle: Bundle): IPScanResultFragmentArgs {
            bundle.classLoader = IPScanResultFragmentArgs::class.java.classLoader
            return IPScanResultFragmentArgs(
                bundle.getParcelable("penScanResults"),
                bundle.getSerializable("selectedPen") as PenInfo?
            )
        }
    }
}

/**
 * The pen data-sharing consent: the pen set-up under way (if any) and how the screen was reached.
 * Missing flags take their defaults.
 */
data class IPAgreementFragmentArgs(
    val penScanResults: PenScanResults?,
    val selectedPen: PenInfo?,
    val insulinType: InsulinType?,
    val insulinBrand: InsulinBrand?,
    val settingsAboutDataPrivacy: Boolean = true,
    val isNovoConsent: Boolean = false,
    val shouldDisplayHomeButton: Boolean = true,
    val useHostNavigation: Boolean = false
) : NavArgs {
    companion object {
        @JvmStatic
        @Suppress("DEPRECATION")
        fun fromBundle(bundle: Bundle): IPAgreementFragmentArgs {
            bundle.classLoader = IPAgreementFragmentArgs::class.java.classLoader
            return IPAgreementFragmentArgs(
                bundle.getParcelable("penScanResults"),
                bundle.getSerializable("selectedPen") as PenInfo?,
                bundle.getSerializable("insulinType") as InsulinType?,
                bundle.getSerializable("insulinBrand") as InsulinBrand?,
                bundle.getBoolean("settingsAboutDataPrivacy", true),
                bundle.getBoolean("isNovoConsent", false),
                bundle.getBoolean("shouldDisplayHomeButton", true),
                bundle.getBoolean("useHostNavigation", false)
            )
        }
    }
}

class IPAgreementFragmentDirections private constructor() {
    /** On from the consent to the end of the set-up, with the set-up under way. */
    data class ContinueAction(
        val penScanResults: PenScanResults?,
        val selectedPen: PenInfo?,
        val insulinType: InsulinType?,
        val insulinBrand: InsulinBrand?
    ) : NavDirections {
        override val actionId: Int = R.id.action_IPAgreementFragment_to_IPSetupCompleteFragment
        override val arguments: Bundle get() = penSetupBundle(penScanResults, selectedPen, insulinType, insulinBrand)
    }
}

class PenSelectionDirections private constructor() {
    /** On from the pen model picked to the scan, with the insulin types offered later. */
    data class PenConfirmed(val selectedPen: PenInfo?, val insulinTypes: Array<InsulinType>) : NavDirections {
        override val actionId: Int = R.id.action_IPSelectionFragment_to_IPScanFragment
        override val arguments: Bundle
            get() = bundleOf("selectedPen" to selectedPen, "insulinTypes" to insulinTypes)
    }
}

sealed class InsulinBrandSelectionDirections : NavDirections {
    /** The set-up under way goes straight to its end. */
    data class ToSetupComplete(
        val results: PenScanResults?,
        val insulinPen: PenInfo?,
        val insulinType: InsulinType?,
        val insulinBrand: InsulinBrand?
    ) : InsulinBrandSelectionDirections() {
        override val actionId: Int = R.id.action_insulinBrandSelection_to_IPSetupCompleteFragment
        override val arguments: Bundle get() = penSetupBundle(results, insulinPen, insulinType, insulinBrand)
    }

    /** The set-up under way asks for the pen data-sharing consent first. */
    data class ToNovoConsent(
        val results: PenScanResults?,
        val insulinPen: PenInfo?,
        val insulinType: InsulinType?,
        val insulinBrand: InsulinBrand?
    ) : InsulinBrandSelectionDirections() {
        override val actionId: Int = R.id.action_insulinBrandSelection_to_IPAgreementFragment
        override val arguments: Bundle
            get() = penSetupBundle(results, insulinPen, insulinType, insulinBrand).apply {
                putBoolean("settingsAboutDataPrivacy", false)
                putBoolean("isNovoConsent", false)
                putBoolean("shouldDisplayHomeButton", false)
            }
    }
}

/** The insulin of a pen, from its settings: the insulin set up and the pen's serial number. */
data class IPSettingsInsulinFragmentArgs(
    val insulinType: InsulinType?,
    val insulinBrand: InsulinBrand?,
    val serialNumber: String?
) : NavArgs {
    companion object {
        @JvmStatic
        @Suppress("DEPRECATION")
        fun fromBundle(bundle: Bundle): IPSettingsInsulinFragmentArgs {
            bundle.classLoader = IPSettingsInsulinFragmentArgs::class.java.classLoader
            return IPSettingsInsulinFragmentArgs(
                bundle.getSerializable("insulinType") as InsulinType?,
                bundle.getSerializable("insulinBrand") as InsulinBrand?,
                bundle.getString("serialNumber")
            )
        }
    }
}

/** The settings of one pen, by its serial number. */
data class IPSettingsFragmentArgs(val penSerialNumber: String) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): IPSettingsFragmentArgs =
            IPSettingsFragmentArgs(bundle.getString("penSerialNumber") ?: "")
    }
}

/** Where the rows of a pen's settings lead. */
sealed class PenSettingsActions : NavDirections {
    data class PenNameAction(val penName: String?, val penSerialNumber: String?) : PenSettingsActions() {
        override val actionId: Int = R.id.action_IPSettingsFragment_to_IPSettingsNameFragment
        override val arguments: Bundle get() = bundleOf("penName" to penName, "penSerialNumber" to penSerialNumber)
    }

    data class InsulinTypeAction(
        val insulinBrand: InsulinBrand?,
        val insulinType: InsulinType?,
        val penInfo: PenInfo?,
        val serialNumber: String?
    ) : PenSettingsActions() {
        override val actionId: Int = R.id.action_IPSettingsFragment_to_IPSettingsInsulinFragment
        override val arguments: Bundle
            get() = bundleOf(
                "insulinBrand" to insulinBrand,
                "insulinType" to insulinType,
                "selectedPen" to penInfo,
                "serialNumber" to serialNumber
            )
    }

    data class PenColorAction(
        val penModel: String?,
        val penColor: Int,
        val penSerialNumber: String?,
        val penColors: Array<PenColor>
    ) : PenSettingsActions() {
        override val actionId: Int = R.id.action_IPSettingsFragment_to_IPSettingsColorFragment
        override val arguments: Bundle
            get() = bundleOf(
                "penModel" to penModel,
                "penColor" to penColor,
                "penSerialNumber" to penSerialNumber,
                "penColors" to penColors
            )
    }

    data class HelpAction(val penSerialNumber: String?) : PenSettingsActions() {
        override val actionId: Int = R.id.action_IPSettingsFragment_to_IPSettingsHelpFragment
        override val arguments: Bundle get() = bundleOf("penSerialNumber" to penSerialNumber)
    }

    data class AboutAction(
        val penModel: String?,
        val penSerialNumber: String?,
        val manufacturer: String?,
        val firmwareVersion: String?,
        val hardwareVersion: String?
    ) : PenSettingsActions() {
        override val actionId: Int = R.id.action_IPSettingsFragment_to_IPSettingAboutFragment
        override val arguments: Bundle
            get() = bundleOf(
                "penModel" to penModel,
                "penSerialNumber" to penSerialNumber,
                "manufacturer" to manufacturer,
                "firmwareVersion" to firmwareVersion,
                "hardwareVersion" to hardwareVersion
            )
    }
}

/** From the pen help to how to scan a pen. */
class ScanHelpScreen : NavDirections {
    override val actionId: Int = R.id.action_IPSettingsHelpFragment_to_IPScanHelpFragment
    override val arguments: Bundle get() = Bundle()
}

sealed class HelpNavigation : NavDirections {
    /** From the pen help to the pen maker's support page, for the pen of the serial number. */
    data class Contact(val contactKey: String?) : HelpNavigation() {
        override val actionId: Int = R.id.action_IPSettingsHelpFragment_to_IPContactNovoPenSupportFragment
        override val arguments: Bundle get() = bundleOf("penSerialNumber" to contactKey)
    }
}
