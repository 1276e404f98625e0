package unnamed

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.freestylelibre.app.es.R

/**
 * Sets up a screen's title bar: the layout's toolbar (R.id.toolbar_actionbar) becomes the action
 * bar when there is one, with the title and, unless hideBack, a back arrow that runs onBack.
 */
class TitleBarHelper(
    private val activity: AppCompatActivity,
    private val titleRes: Int,
    private val hideBack: Boolean,
    private val onBack: () -> Unit
) {
    fun setUp() {
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar_actionbar)
        if (toolbar != null) {
            activity.setSupportActionBar(toolbar)
        }
        activity.setTitle(titleRes)
        activity.supportActionBar?.setDisplayHomeAsUpEnabled(!hideBack)
        toolbar?.setNavigationOnClickListener { onBack() }
    }
}
