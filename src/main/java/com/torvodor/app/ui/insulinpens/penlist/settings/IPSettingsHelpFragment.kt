package com.torvodor.app.ui.insulinpens.penlist.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.freestylelibre.app.es.R
import kotlinx.coroutines.launch
import unnamed.SettingsItemAdapter
import unnamed.settingsListCoroutine

/** Help with a pen (argument penSerialNumber): how to scan it, its maker's support, compatible pens. */
class IPSettingsHelpFragment : Fragment() {
    /** What the help rows lead to: [contactKey] is the serial number the support page is for. */
    data class HelpState(val contactKey: String?)

    val helpState: Lazy<HelpState> = lazy { HelpState(arguments?.getString("penSerialNumber")) }
    private val adapter = SettingsItemAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_insulin_pen_settings, container, false)
        activity?.setTitle(R.string.novo_insulinPenSettings_help)
        val list = view.findViewById<RecyclerView>(R.id.insulinPenSettings_list)
        list.layoutManager = LinearLayoutManager(view.context)
        list.adapter = adapter
        viewLifecycleOwner.lifecycleScope.launch { adapter.setItems(settingsListCoroutine(this@IPSettingsHelpFragment)) }
        return view
    }
}
