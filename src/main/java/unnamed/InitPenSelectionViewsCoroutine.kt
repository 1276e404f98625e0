/*
 * Binds the pen list and two next buttons, suspends while the view model loads list data, submits
 * it with a click adapter, then calls clickResults.
 */
package unnamed

import com.torvodor.app.ui.insulinpens.selection.pen.IPSelectionFragment

suspend fun IPSelectionFragment.initPenSelectionViews() {
    recyclerView = binding.insulinPenSelectionRecyclerView
    buttonGrey = binding.insulinPenSelectionButtonNextGrey
    buttonBlue = binding.insulinPenSelectionButtonNextBlue
    val listener = PenSelectionAdapter(this::onItemClicked)
    val viewModel = viewModel
    val listData = viewModel.listData()
    submitDataToRecyclerView(listener, listData)
    clickResults()
}
