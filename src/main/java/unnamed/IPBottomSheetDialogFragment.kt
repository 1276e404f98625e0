/*
 * Shows pen scan results in a bottom sheet that the user cannot cancel, with all inputs supplied
 * through Args. Creating the view clears App.isReady, binds the pen image and name, and launches
 * SheetCreatedBlock on the main thread, while later updates go through SheetUpdateBlock.
 * Destruction dismisses any open dialogs and schedules an upload unless one is pending. If
 * App.isReady is still false at that point, it also reopens or restarts the host activity. The
 * companion holds static flags shared by every instance and two helpers that format the latest
 * dose time.
 */
package unnamed

import android.app.Activity
import android.app.AlertDialog
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.freestylelibre.penabstractionservice.nfc.results.PenScanResults
import com.torvodor.app.core.App
import com.torvodor.app.database.pas.PenDoseEntity
import com.torvodor.app.database.pas.PenEntity
import com.torvodor.app.jobs.DataUploadJob
import com.torvodor.app.ui.insulinpens.InsulinPenListActivity
import com.torvodor.app.ui.insulinpens.InsulinPenWizardActivity
import com.torvodor.app.ui.logbook.LogbookDetailActivity
import com.freestylelibre.app.es.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import java.text.SimpleDateFormat
import java.util.Locale

class IPBottomSheetDialogFragment(val args: Args) : BottomSheetDialogFragment() {
    lateinit var binding: ScanBottomSheetBinding
    /**
     * When this is still false at onDestroy, a DataUploadJob is scheduled, and it is reset to
     * false each time the view is created.
     */
    var hasPendingUpload = false
    var errorDialog: AlertDialog? = null
    var confirmDialog: AlertDialog? = null

    data class Args(
        val activity: Activity,
        val penDrawable: Drawable?,
        val penName: String?,
        val newDoseCount: Int,
        val insulinName: String,
        val penSerialNumber: String,
        val insulinType: String?,
        val insulinBrand: String?,
        val model: String?,
        val doses: List<PenDoseEntity>?,
        val penScanResults: PenScanResults,
        val pen: PenEntity?
    ) {
        companion object
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.AppBottomSheetDialogTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.layout_novopen_bottomsheet_scan,
            container,
            false
        )
        // This must become true before destruction to skip the host-activity restart in onDestroy,
        // and onDestroy resets it to false at the end.
        App.isReady = false
        binding.setLifecycleOwner(viewLifecycleOwner)
        binding.setPenDrawable(args.penDrawable)
        // The name comes from the resource id that CoroutineUtils.modelNameRes returns for the
        // model, and it stays null when there is no context or no id.
        binding.setPenName(context?.let { CoroutineUtils.modelNameRes(it, args.model) }?.let { getContext()?.getString(it) })
        isCancelable = false
        hasPendingUpload = false
        lifecycleScope.launch(Dispatchers.Main) {
            showBottomSheetSuspend()
        }
        return binding.getRoot()
    }

    private suspend fun showBottomSheetSuspend() {
        coroutineScope(SheetCreatedBlock(this))
    }

    suspend fun showBottomSheetSuspend(
        penScanResults: PenScanState? = null,
        doses: List<PenDoseEntity>? = null,
        previousDoses: List<PenDoseEntity>?,
        callback: SheetCallback? = SheetCallback.DEFAULT
    ) {
        // coroutineScope suspends until SheetUpdateBlock and any coroutines it starts have
        // completed, so callers resume only after the update.
        coroutineScope(SheetUpdateBlock(this, penScanResults, doses, previousDoses, callback))
    }

    override fun onDestroy() {
        ViewHelpers.dismissSafely(errorDialog)
        ViewHelpers.dismissSafely(confirmDialog)
        if (!hasPendingUpload) {
            getContext()?.let { DataUploadJob.schedule(it) }
        }
        val activity = args.activity
        // Logbook detail hosts are reopened on the selected note, while insulin pen list and
        // wizard hosts are left as they are.
        if (!App.isReady) {
            if (activity is LogbookDetailActivity) {
                val intent = LogbookDetailActivity.createIntent(
                    activity,
                    LogbookDetailActivity.selectedNote
                )
                CoroutineLauncher.startActivity(intent, getActivity(), 1)
            } else if (!(activity is InsulinPenListActivity) && !(activity is InsulinPenWizardActivity)) {
                // Restart the hosting activity as coming from a background scan
                if (activity.getIntent().hasExtra("show_bottom_sheet")) {
                    activity.getIntent().removeExtra("show_bottom_sheet")
                }
                activity.getIntent().putExtra("from_background_scan", true)
                activity.getIntent().setAction(null as String?)
                activity.finish()
                CoroutineLauncher.startActivity(activity.getIntent(), activity, 1)
            }
        }
        App.isReady = false
        super.onDestroy()
    }

    /**
     * The view needs focus for the key listener to receive key events.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.setFocusableInTouchMode(true)
        view.requestFocus()
        view.setOnKeyListener(SheetKeyListener())
    }

    companion object {
        @JvmField
        var isScanInProgress = false
        var isBrandSelected = false
        @JvmField
        var isNovoConsentShown = false
        /** Set by a screen that asks for the results sheet of a pen scan it replays. */
        @JvmField
        var showRequested = false

        fun getFromDate(doses: List<PenDoseEntity>?, pen: PenEntity?): String? {
            // Only the last dose in the list is used, and a null or empty list returns null
            // without any query.
            val latestDose = doses?.let { it.lastOrNull() }
            val format = SimpleDateFormat("EEEEEE, MMM d, hh:mm a", Locale.getDefault())
            // runBlocking blocks the calling thread until the IO lookup ends.
            return runBlocking(Dispatchers.IO) {
                if (latestDose == null) {
                    return@runBlocking null
                }
                val repository = App.penDoseRepository
                val doseEntity = if (repository == null) {
                    null
                } else {
                    coroutineScope(MatchingDoseQuery(pen, latestDose, repository))
                }
                // The weekday is written in full because the pattern has four or more E letters,
                // and hours use the 12-hour clock with an AM/PM marker.
                doseEntity?.let { format.format(it.relativeTimeStamp) }
            }
        }

        fun formatDoseDate(doses: List<PenDoseEntity>?): String {
            val doseEntity = doses?.let { it.lastOrNull() }
            val format = SimpleDateFormat("EEEEEE, MMM d, hh:mm a", Locale.getDefault())
            // Unlike getFromDate, this formats the last dose directly and returns an empty string
            // instead of null when there is none.
            val timeStamp = doseEntity?.relativeTimeStamp ?: return ""
            return format.format(timeStamp)
        }
    }
}
