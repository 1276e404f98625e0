/*
 * Lets the user pick the pen's colour during set-up. It offers only the colours of the selected
 * pen's model, or every colour when no model is known, and preselects the colour read from the
 * scan when it is among them. The pick is kept in color. Next copies it into the selected pen and
 * passes the scan results and that pen on to the insulin type step.
 */
package com.torvodor.app.ui.insulinpens.selection.color

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.freestylelibre.app.es.R
import com.freestylelibre.penabstractionservice.nfc.results.PenScanResults
import com.torvodor.app.insulinpens.models.PenColor
import com.torvodor.app.insulinpens.models.PenInfo
import unnamed.PenColorAdapter
import unnamed.penSetupBundle

/**
 * Set-up wizard step after the scan result: the colour of the pen, among those of its model (the
 * colour the pen reported is picked first). Next goes on to the insulin type.
 */
class IPColorSelectionFragment : Fragment() {
    private var penScanResults: PenScanResults? = null
    private var selectedPen: PenInfo? = null
    private var color: PenColor? = null

    @Suppress("DEPRECATION")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_insulin_pen_color_selection, container, false)
        activity?.setTitle(R.string.pen_colorSelection_title)
        penScanResults = arguments?.getParcelable("penScanResults")
        selectedPen = arguments?.getSerializable("selectedPen") as PenInfo?
        val colors = selectedPen?.penModel()?.colors ?: PenColor.entries
        // A colour already picked by this fragment instance wins over the scanned one. A scanned
        // colour that is unknown or not in the list leaves nothing preselected, so Next stays
        // disabled until a row is tapped.
        color = color ?: PenColor.fromPenColor(penScanResults?.penData?.color)?.takeIf { it in colors }

        val next = view.findViewById<Button>(R.id.insulinPenColorSelection_next)
        next.isEnabled = color != null
        val list = view.findViewById<RecyclerView>(R.id.insulinPenColorSelection_list)
        list.layoutManager = LinearLayoutManager(view.context)
        list.adapter = PenColorAdapter(colors, color) { picked ->
            color = picked
            next.isEnabled = true
        }
        next.setOnClickListener {
            findNavController().navigate(
                R.id.action_insulinPenColorSelectionFragment_to_insulinTypeSelectionFragment,
                penSetupBundle(penScanResults, selectedPen?.copy(color = color))
            )
        }
        return view
    }
}
