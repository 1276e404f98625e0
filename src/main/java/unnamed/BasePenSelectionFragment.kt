package unnamed

import android.widget.Button
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torvodor.app.insulinpens.models.Pen
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Base of the wizard steps that pick one pen from a list: the step gives its list, its two "next"
 * buttons (grey while nothing is picked, blue once a pen is), the id of the radio button of a row
 * and the picked pen.
 */
abstract class BasePenSelectionFragment : WizardFragment() {
    abstract fun getButtonBlue(): Button
    abstract fun getButtonGrey(): Button
    abstract fun getRadioButtonId(): Int
    abstract fun getRecyclerView(): RecyclerView
    abstract fun getSelectedPen(): Pen?
    abstract fun setSelectedPen(pen: Pen?)
    abstract fun getBinding(): ViewDataBinding

    /** Shows the pens in the list (on the main thread) and the button matching the current pick. */
    open suspend fun setupRecyclerView(adapter: PenListAdapter, pens: List<Pen>) {
        withContext(Dispatchers.Main) {
            val recyclerView = getRecyclerView()
            recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
            recyclerView.adapter = adapter
            adapter.submitList(pens)
            showNextButton()
        }
    }

    /** Fills the list with the pens to pick from. */
    suspend fun submitDataToRecyclerView(adapter: PenListAdapter, pens: List<Pen>) {
        setupRecyclerView(adapter, pens)
    }

    /** A pen was picked in the list: it becomes the picked pen, the list and the buttons show it. */
    fun onItemClicked(pen: Pen) {
        setSelectedPen(pen)
        (getRecyclerView().adapter as? PenListAdapter)?.setSelected(pen)
        showNextButton()
    }

    /** Runs the action when the view is clicked. */
    fun setClickListener(view: android.view.View, action: () -> Unit) {
        view.setOnClickListener { action() }
    }

    /** The blue "next" button shows once a pen is picked; until then the grey one does. */
    fun showNextButton() {
        val picked = getSelectedPen() != null
        getButtonBlue().visibility = if (picked) android.view.View.VISIBLE else android.view.View.GONE
        getButtonGrey().visibility = if (picked) android.view.View.GONE else android.view.View.VISIBLE
    }
}
