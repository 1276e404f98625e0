package unnamed

import android.content.Intent
import androidx.activity.OnBackPressedDispatcher
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.freestylelibre.app.es.R
import com.freestylelibre.penabstractionservice.nfc.results.PenScanResults
import com.torvodor.app.network.NetworkService
import com.torvodor.app.ui.insulinpens.InsulinPenListActivity
import com.torvodor.app.ui.insulinpens.scan.IPScanFragment

/** The pen list screen (InsulinPenListActivity), as the pen screens shown in it reach it. */
interface InsulinPenHost {
    val backPressedDispatcher: OnBackPressedDispatcher
    var networkService: NetworkService
    var intentProvider: ResetCallbackHolder<Intent>

    fun onSyncChanged(loading: Boolean)
    fun onProgressChanged(visible: Boolean)
    fun setScanFragmentTitle(title: Int, fragment: IPScanFragment): Unit?
    fun registerScanResultListener(listener: (PenScanResults) -> Unit)

    /** The pen list screen's toolbar for the pen screen shown. */
    object Navigation {
        /** The screen shows a back arrow (up in the screen's navigation) and the data privacy title. */
        @JvmStatic
        fun update(fragment: Fragment) {
            val host = fragment.activity as? InsulinPenListActivity ?: return
            host.setupToolbar(true, R.string.novo_insulinPenSettings_data_privacy, NavHostFragment.findNavController(fragment))
        }
    }
}
