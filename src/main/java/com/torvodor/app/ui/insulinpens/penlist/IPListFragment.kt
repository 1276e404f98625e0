/*
 * Shows the pens from App.dataStore in a list. onCreateView builds the list, whose row tap
 * navigates to the pen's settings with its serial number, and the add button. onResume reloads the
 * pens on the IO dispatcher each time the screen comes back, so edits made in the settings show
 * up, then refreshes the adapter and the empty-state text. The pens field links the two: the add
 * button hands the wizard the list from the latest load.
 */
package com.torvodor.app.ui.insulinpens.penlist

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.freestylelibre.app.es.R
import com.freestylelibre.penabstractionservice.nfc.results.PenData
import com.torvodor.app.core.App
import com.torvodor.app.database.pas.PenEntity
import com.torvodor.app.ui.insulinpens.InsulinPenListActivity
import com.torvodor.app.ui.insulinpens.InsulinPenWizardActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.BaseInsulinPenFragment
import unnamed.CoroutineLauncher
import unnamed.InsulinPenHost
import unnamed.InsulinPenListAdapter
import unnamed.Logger2
import unnamed.PenDatabaseSqlLiteImpl

/**
 * The pens set up, each with its insulin; a tap opens the pen's settings, the add button the
 * set-up wizard (told the pens already set up, so a pen is not set up twice).
 */
class IPListFragment : BaseInsulinPenFragment() {
    /**
     * Null when the fragment sits in another activity; then toolbar setup is skipped and
     * insulinPenHost returns null.
     */
    private val penHost by lazy { activity as? InsulinPenListActivity }
    override fun insulinPenHost(): InsulinPenHost? = penHost

    /**
     * Empty until the first load in onResume finishes; an add tap before then sends the wizard an
     * empty list.
     */
    private var pens: List<PenEntity> = emptyList()
    private lateinit var adapter: InsulinPenListAdapter
    private lateinit var emptyText: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_insulin_pen_list, container, false)
        penHost?.setupToolbar(false, R.string.pen_list_title, findNavController())
        emptyText = view.findViewById(R.id.insulinPenList_empty)
        adapter = InsulinPenListAdapter { pen ->
            findNavController().navigate(
                R.id.action_IPListFragment_to_IPSettingsFragment,
                bundleOf("penSerialNumber" to pen.serialNumber)
            )
        }
        val list = view.findViewById<RecyclerView>(R.id.insulinPenList_list)
        list.layoutManager = LinearLayoutManager(view.context)
        list.adapter = adapter
        view.findViewById<Button>(R.id.insulinPenList_add).setOnClickListener {
            // Each stored pen is turned into PenData, so the wizard can recognise pens that are
            // already set up.
            val known = ArrayList<PenData>(pens.map { PenDatabaseSqlLiteImpl.toPenData(it) })
            val intent = Intent(requireContext(), InsulinPenWizardActivity::class.java)
                .putExtra("EXTRA_GO_HOME_ON_BACK", false)
                .putExtra("EXTRA_GO_IP_LIST_ON_BACK", true)
                .putExtra("EXTRA_PEN_DATA_LIST", known)
            // The extras make the wizard's back action return to this list instead of home.
            CoroutineLauncher.startActivity(intent, activity)
        }
        return view
    }

    override fun onResume() {
        super.onResume()
        // Tied to the view's lifecycle, so the load is cancelled if the view is destroyed before
        // it finishes.
        viewLifecycleOwner.lifecycleScope.launch {
            pens = withContext(Dispatchers.IO) {
                try {
                    // A missing data store and a failed read both end as an empty list, which
                    // shows the empty text.
                    App.dataStore?.pens ?: emptyList()
                } catch (e: Exception) {
                    Logger2.error(e, "Could not read the pens")
                    emptyList()
                }
            }
            adapter.setPens(pens)
            emptyText.visibility = if (pens.isEmpty()) View.VISIBLE else View.GONE
        }
    }
}
