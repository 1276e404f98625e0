/*
 * Fills a static page with a pen's details, all taken from the fragment arguments, and links to
 * the data-sharing agreement through the generated navigation direction.
 */
package com.torvodor.app.ui.insulinpens.penlist.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.freestylelibre.app.es.R
import unnamed.IPSettingAboutDirections
import unnamed.penModelNameRes

/**
 * What a pen is (arguments penModel, penSerialNumber, manufacturer, firmwareVersion,
 * hardwareVersion), and the way to the pen data-sharing consent.
 */
class IPSettingAboutFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_insulin_pen_settings_about, container, false)
        activity?.setTitle(R.string.novo_insulinPenSettings_about)
        // Throws if the fragment was opened without arguments.
        val args = requireArguments()
        val context = view.context
        view.findViewById<TextView>(R.id.insulinPenAbout_model).text =
            context.getString(context.penModelNameRes(args.getString("penModel")))
        view.findViewById<TextView>(R.id.insulinPenAbout_serial).text =
            context.getString(R.string.pen_serial_number, args.getString("penSerialNumber"))
        // A missing manufacturer leaves the field blank.
        view.findViewById<TextView>(R.id.insulinPenAbout_manufacturer).text = args.getString("manufacturer")
        view.findViewById<TextView>(R.id.insulinPenAbout_versions).text = context.getString(
            R.string.pen_versions,
            args.getString("firmwareVersion") ?: "",
            args.getString("hardwareVersion") ?: ""
        )
        view.findViewById<Button>(R.id.insulinPenAbout_dataPrivacy).setOnClickListener {
            findNavController().navigate(IPSettingAboutDirections.actionIPSettingAboutFragmentToIPAgreementFragment())
        }
        return view
    }
}
