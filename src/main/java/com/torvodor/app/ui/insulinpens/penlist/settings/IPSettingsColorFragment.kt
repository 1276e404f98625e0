/*
 * Lets the user pick a pen's colour from the colours passed in the navigation args. The selection
 * lives in the color field, which the adapter's callback updates and which also turns the save
 * button on. Save writes the colour to App.dataStore on the IO dispatcher and goes back only when
 * the store reports success.
 */
package com.torvodor.app.ui.insulinpens.penlist.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.freestylelibre.app.es.R
import com.torvodor.app.core.App
import com.torvodor.app.insulinpens.models.PenColor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.IPSettingsColorFragmentArgs
import unnamed.Logger2
import unnamed.PenColorAdapter

/** The colour of a pen, among those of its model: saved, it goes back to the settings. */
class IPSettingsColorFragment : Fragment() {
    private val args: IPSettingsColorFragmentArgs by navArgs()
    /**
     * This field belongs to the fragment, not the view, so a pick survives when the view is
     * recreated.
     */
    private var color: PenColor? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_insulin_pen_settings_color, container, false)
        activity?.setTitle(R.string.novo_insulinPenSettings_color)
        // Starts from the args colour whose nameRes matches; with no match nothing is selected and
        // save stays disabled.
        color = color ?: args.penColors.firstOrNull { it.nameRes == args.penColor }
        val save = view.findViewById<Button>(R.id.insulinPenSettingsColor_save)
        save.isEnabled = color != null
        val list = view.findViewById<RecyclerView>(R.id.insulinPenSettingsColor_list)
        list.layoutManager = LinearLayoutManager(view.context)
        list.adapter = PenColorAdapter(args.penColors.toList(), color) { picked ->
            color = picked
            save.isEnabled = true
        }
        save.setOnClickListener {
            val picked = color ?: return@setOnClickListener
            // The store receives the colour's display text in the current locale, not its resource
            // id.
            val text = getString(picked.nameRes)
            viewLifecycleOwner.lifecycleScope.launch {
                val saved = withContext(Dispatchers.IO) {
                    try {
                        // A missing store, a false result and an exception all leave the user on
                        // this screen without a message.
                        App.dataStore?.updateColor(args.penSerialNumber, text) ?: false
                    } catch (e: Exception) {
                        Logger2.error(e, "Could not store the colour of pen %s", args.penSerialNumber)
                        false
                    }
                }
                if (saved) findNavController().navigateUp()
            }
        }
        return view
    }
}
