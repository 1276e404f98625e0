package com.torvodor.app.ui.insulinpens.penlist.settings

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.freestylelibre.app.es.R
import com.freestylelibre.penabstractionservice.nfc.results.PenData
import com.torvodor.app.core.App
import com.torvodor.app.insulinpens.models.InsulinType
import com.torvodor.app.insulinpens.models.PenColor
import com.torvodor.app.insulinpens.models.PenInfo
import com.torvodor.app.ui.insulinpens.InsulinPenListActivity
import kotlinx.coroutines.launch
import unnamed.IPSettingsFragmentArgs
import unnamed.SettingsItemAdapter
import unnamed.fetchPenBySerial
import unnamed.loadSettingsItems

/** The settings of one pen: its name, insulin, colour, help and what it is (loadSettingsItems). */
class IPSettingsFragment : Fragment() {
    val args: IPSettingsFragmentArgs by navArgs()
    private var penData: PenData? = null
    private val adapter = SettingsItemAdapter()

    /** The colours the pen's model comes in. */
    val penColors: Array<PenColor>
        get() = (PenInfo.PenModel.fromModel(penData?.model)?.colors ?: PenColor.entries).toTypedArray()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_insulin_pen_settings, container, false)
        (activity as? InsulinPenListActivity)?.setupToolbar(true, R.string.pen_settings_title, findNavController())
        val list = view.findViewById<RecyclerView>(R.id.insulinPenSettings_list)
        list.layoutManager = LinearLayoutManager(view.context)
        list.adapter = adapter
        return view
    }

    override fun onResume() {
        super.onResume()
        viewLifecycleOwner.lifecycleScope.launch {
            penData = App.repository?.let { fetchPenBySerial(it, args.penSerialNumber) }
            adapter.setItems(loadSettingsItems(penData))
        }
    }

    /**
     * The string resource of a value the pen store keeps for a pen (a colour or an insulin type as
     * shown, or a resource name); R.string.blank for none.
     */
    fun resolveInsulinTypeRes(context: Context, value: String?): Int {
        if (value.isNullOrEmpty()) {
            return R.string.blank
        }
        val byName = context.resources.getIdentifier(value, "string", context.packageName)
        if (byName != 0) {
            return byName
        }
        val known = InsulinType.Catalog.load(context).types.map { it.nameRes } + PenColor.entries.map { it.nameRes }
        return known.firstOrNull { context.getString(it) == value } ?: R.string.blank
    }

    /** The insulin of a pen as shown in its settings ("brand · type"); null when none is set. */
    fun formatInsulinType(penData: PenData, context: Context?, insulinType: String?, brand: String?): String? =
        listOfNotNull(brand?.takeIf { it.isNotEmpty() }, insulinType?.takeIf { it.isNotEmpty() })
            .joinToString(" · ")
            .ifEmpty { context?.getString(R.string.pen_no_insulin) }
}
