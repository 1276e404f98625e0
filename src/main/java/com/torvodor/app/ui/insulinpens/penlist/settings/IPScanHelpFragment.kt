/*
 * Sets the screen title and inflates the static instructions for scanning a pen.
 */
package com.torvodor.app.ui.insulinpens.penlist.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.freestylelibre.app.es.R

/** How to scan a pen. */
class IPScanHelpFragment : Fragment() {
    /**
     * The title is set on the host activity each time the view is created.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        activity?.setTitle(R.string.novo_helpMenu_howtoscan_title)
        return inflater.inflate(R.layout.fragment_insulin_pen_scan_help, container, false)
    }
}
