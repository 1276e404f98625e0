package unnamed

import android.content.Intent
import androidx.activity.OnBackPressedDispatcher
import androidx.fragment.app.Fragment
import com.freestylelibre.penabstractionservice.nfc.results.PenScanResults
import com.torvodor.app.network.NetworkService
import com.torvodor.app.ui.insulinpens.scan.IPScanFragment
import javax.inject.Provider

/**
 * The screen hosting the steps of the pen set-up wizard (InsulinPenWizardActivity), as its steps
 * (WizardFragment) reach it.
 */
interface WizardHost {
    var networkClient: NetworkService?
    var activityLauncher: Provider<Intent>?
    val backDispatcher: OnBackPressedDispatcher

    /** While set (and pen scans are not allowed), a pen tag opens the pen results sheet. */
    fun setBaseScanEnabled(z: Boolean)

    /** While set, a pen tag is read for the wizard and its results go to the result callback. */
    fun setScanAllowed(z: Boolean)

    fun setFragmentTitle(titleRes: Int, fragment: IPScanFragment): Unit?

    /** Where the results of a pen read for the wizard go. */
    fun setResultCallback(callback: (PenScanResults) -> Unit)

    /** A step of the wizard is shown. */
    fun onFragmentChanged(fragment: Fragment)

    /** Shows or hides the back arrow of the wizard's toolbar. */
    fun setNavigationEnabled(enabled: Boolean)

    /** Turns the wizard's own pen reading off (false) when the set-up is complete, or on again. */
    fun setEnabled(enabled: Boolean) = setScanAllowed(enabled)
}
