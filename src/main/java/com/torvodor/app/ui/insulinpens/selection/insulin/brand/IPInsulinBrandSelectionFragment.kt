package com.torvodor.app.ui.insulinpens.selection.insulin.brand

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView
import com.freestylelibre.app.es.R
import com.freestylelibre.penabstractionservice.nfc.results.PenScanResults
import com.torvodor.app.database.NoteEntity
import com.torvodor.app.insulinpens.models.InsulinBrand
import com.torvodor.app.insulinpens.models.InsulinType
import com.torvodor.app.insulinpens.models.PenInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import unnamed.BrandSelectionListenersScope
import unnamed.InsulinBrandAdapter
import unnamed.setUpInsulinBrandList
import unnamed.storeInsulin

/**
 * The insulin brand, among those of the insulin type picked before. In the set-up wizard, next
 * goes on to the pen data-sharing consent or the end of the set-up (BrandSelectionClickHandler);
 * for a logbook note (isLogbookFlow) the brand is written on the note; from a pen scan's sheet
 * (isHalfSheet) it is stored for the pen.
 */
class IPInsulinBrandSelectionFragment : Fragment() {

    /** The clicks of the screen's buttons, handled by BrandSelectionListenersScope. */
    class SelectionViewModel : ViewModel() {
        val scope: CoroutineScope get() = viewModelScope
        val confirmAction = MutableLiveData<View?>()
        val backAction = MutableLiveData<View?>()
    }

    val viewModel: SelectionViewModel by viewModels()

    var hasTouched = false
    var bypassConsent = false
    var isLogbookFlow = false
    var isHalfSheet = false
    var isFromPenList = false
    var isUserAMinor = false
    var selectedBrand: InsulinBrand? = null
    var pendingBrand: InsulinBrand? = null
    var currentNote: NoteEntity? = null
    var insulinType: InsulinType? = null
    var insulinBrand: InsulinBrand? = null
    var scanResults: PenScanResults? = null
    var penInfo: PenInfo? = null
    var alertDialog: AlertDialog? = null
    lateinit var buttonBlue: Button
    private var brands: List<InsulinBrand> = emptyList()

    @Suppress("DEPRECATION")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_insulin_selection, container, false)
        activity?.setTitle(R.string.pen_insulinBrandSelection_title)
        view.findViewById<TextView>(R.id.insulinSelection_title).setText(R.string.pen_insulinBrandSelection_message)
        val args = arguments
        scanResults = args?.getParcelable("penScanResults")
        penInfo = args?.getSerializable("selectedPen") as PenInfo?
        insulinType = args?.getSerializable("insulinType") as InsulinType?
        isLogbookFlow = args?.getBoolean("com.freestylelibre.app.es.extras.EDIT_NOTES", false) ?: false
        isHalfSheet = args?.getBoolean("EXTRA_UPDATE_PEN_SELECTION", false) ?: false
        isFromPenList = isHalfSheet
        bypassConsent = args?.getBoolean("bypassConsent", false) ?: false
        isUserAMinor = args?.getBoolean("isUserAMinor", false) ?: false
        if (isLogbookFlow) {
            currentNote = args?.getParcelable("com.freestylelibre.app.es.extras.NOTE")
        }

        buttonBlue = view.findViewById(R.id.insulinSelection_next)
        buttonBlue.isEnabled = selectedBrand != null
        buttonBlue.setOnClickListener { viewModel.confirmAction.value = it }
        view.findViewById<Button>(R.id.insulinSelection_back).setOnClickListener { viewModel.backAction.value = it }

        brands = InsulinBrand.forType(view.context, insulinType)
        val adapter = InsulinBrandAdapter { brand ->
            selectedBrand = brand
            insulinBrand = brand
            buttonBlue.isEnabled = true
        }
        setUpInsulinBrandList(view.findViewById<RecyclerView>(R.id.insulinSelection_list), adapter, brands)
        adapter.setSelected(selectedBrand)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewLifecycleOwner.lifecycleScope.launch { BrandSelectionListenersScope(this@IPInsulinBrandSelectionFragment).invokeSuspend() }
    }

    /** Stores the insulin picked for the pen scanned; false when it could not. */
    suspend fun storeNewInsulin(): Boolean = storeInsulin(
        scanResults?.penData?.serialNumber,
        insulinType?.getDisplayName(context),
        insulinType?.code,
        insulinBrand?.name
    )

    /**
     * Stores the insulin given (the type as shown and the brand name) for the pen scanned; false
     * when it could not. [log] tells whether the change is logged.
     */
    suspend fun giveUnit(insulinTypeName: String?, insulinBrandName: String?, completion: Any?, log: Boolean): Boolean {
        val serialNumber = scanResults?.penData?.serialNumber
        val saved = storeInsulin(serialNumber, insulinTypeName, insulinType?.code, insulinBrandName)
        if (log) {
            unnamed.Logger2.info("Insulin of pen %s set to %s / %s: %s", serialNumber, insulinTypeName, insulinBrandName, saved)
        }
        return saved
    }

    companion object {
        /** The name of the brand of the id among the brands the screen shows; null when none. */
        @JvmStatic
        fun brandNameFor(fragment: IPInsulinBrandSelectionFragment, id: String): String? =
            fragment.brands.firstOrNull { it.id == id }?.name
    }
}
