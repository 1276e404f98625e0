/*
 * Edits a pen's name. The field is filled from the penName argument, and save writes the trimmed
 * text to App.dataStore on the IO dispatcher. On success the screen navigates up; on failure the
 * field shows an error.
 */
package com.torvodor.app.ui.insulinpens.penlist.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.freestylelibre.app.es.R
import com.torvodor.app.core.App
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.Logger2

/** The name of a pen (arguments penName, penSerialNumber): saved, it goes back to the settings. */
class IPSettingsNameFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_insulin_pen_settings_name, container, false)
        activity?.setTitle(R.string.novo_insulinPenSettings_pen_name)
        val serialNumber = arguments?.getString("penSerialNumber")
        val name = view.findViewById<EditText>(R.id.insulinPenSettingsName_name)
        // Only on first creation; after a restore the EditText keeps what the user had typed.
        if (savedInstanceState == null) {
            name.setText(arguments?.getString("penName"))
        }
        view.findViewById<Button>(R.id.insulinPenSettingsName_save).setOnClickListener {
            // Trimmed, but not checked: a blank name goes to the store as an empty string.
            val newName = name.text.toString().trim()
            viewLifecycleOwner.lifecycleScope.launch {
                val saved = withContext(Dispatchers.IO) {
                    try {
                        // A null serial number is passed on unchanged; a missing store counts as a
                        // failed save.
                        App.dataStore?.updateName(serialNumber, newName) ?: false
                    } catch (e: Exception) {
                        Logger2.error(e, "Could not rename pen %s", serialNumber)
                        false
                    }
                }
                if (saved) {
                    findNavController().navigateUp()
                } else {
                    // A failed save or an exception keeps the screen open with this error on the
                    // field.
                    name.error = getString(R.string.pen_not_saved)
                }
            }
        }
        return view
    }
}
