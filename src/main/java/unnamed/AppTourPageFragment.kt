/*
 * newInstance stores the page index in the fragment's arguments and onCreateView reads it back, so
 * a fragment the framework recreates shows the same page.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.freestylelibre.app.es.R

/** One text page of the app tour: the title and message at its index in the tour's arrays. */
class AppTourPageFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.apptour_page_fragment, container, false)
        // requireArguments throws for a fragment not made by newInstance. The adapter passes its
        // position minus one, so page 1 gets index 0, and the message array needs at least as many
        // entries as the title array.
        val index = requireArguments().getInt(ARG_INDEX)
        view.findViewById<TextView>(R.id.app_tour_page_title).text = resources.getStringArray(R.array.appTourPageTitles)[index]
        view.findViewById<TextView>(R.id.app_tour_page_message).text = resources.getStringArray(R.array.appTourPageMessages)[index]
        return view
    }

    companion object {
        private const val ARG_INDEX = "index"

        @JvmStatic
        fun newInstance(index: Int): AppTourPageFragment =
            AppTourPageFragment().apply { arguments = Bundle().apply { putInt(ARG_INDEX, index) } }
    }
}
