/*
 * Lets the user pick the kind of insulin during pen set-up, from the catalog loaded for this
 * context. The pick lives in insulinType and enables Next. Next forwards the scan results, the
 * selected pen and the type to the brand step. Back returns to whatever screen precedes this one
 * on the navigation stack.
 */
package com.torvodor.app.ui.insulinpens.selection.insulin.type

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.freestylelibre.app.es.R
import com.freestylelibre.penabstractionservice.nfc.results.PenScanResults
import com.torvodor.app.insulinpens.models.InsulinType
import com.torvodor.app.insulinpens.models.PenInfo
import unnamed.InsulinTypeAdapter
import unnamed.penSetupBundle

/**
 * Set-up wizard step: the kind of insulin the pen holds. Next goes on to the insulin brand, back
 * to the step before.
 */
class IPInsulinTypeSelectionFragment : Fragment() {
    private var penScanResults: PenScanResults? = null
    private var selectedPen: PenInfo? = null
    private var insulinType: InsulinType? = null

    @Suppress("DEPRECATION")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_insulin_selection, container, false)
        activity?.setTitle(R.string.pen_insulinTypeSelection_title)
        view.findViewById<TextView>(R.id.insulinSelection_title).setText(R.string.pen_insulinTypeSelection_message)
        penScanResults = arguments?.getParcelable("penScanResults")
        selectedPen = arguments?.getSerializable("selectedPen") as PenInfo?

        val next = view.findViewById<Button>(R.id.insulinSelection_next)
        // insulinType survives only as long as this fragment instance. When the user comes back to
        // this step, an earlier pick keeps Next enabled and is handed to the adapter again.
        next.isEnabled = insulinType != null
        val adapter = InsulinTypeAdapter { type ->
            insulinType = type
            next.isEnabled = true
        }
        // The current pick, null on first entry, goes to the adapter together with the catalog
        // types.
        adapter.setTypes(InsulinType.Catalog.load(context).types, insulinType)
        val list = view.findViewById<RecyclerView>(R.id.insulinSelection_list)
        list.layoutManager = LinearLayoutManager(view.context)
        list.adapter = adapter
        // Next can only be enabled once a type is set. Because the listener reads the field when
        // clicked, it always sends the latest pick.
        next.setOnClickListener {
            findNavController().navigate(
                R.id.action_insulinTypeSelectionFragment_to_insulinBrandSelectionFragment,
                penSetupBundle(penScanResults, selectedPen, insulinType)
            )
        }
        // navigateUp goes back along the navigation stack rather than to a fixed destination.
        view.findViewById<Button>(R.id.insulinSelection_back).setOnClickListener { findNavController().navigateUp() }
        return view
    }
}
