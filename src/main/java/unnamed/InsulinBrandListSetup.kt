/*
 * Prepares a RecyclerView to list insulin brands. It gets a linear layout manager, divider lines,
 * the given adapter filled with the brand list, and is then made visible. The public
 * setUpInsulinBrandList only forwards its three arguments to the private function.
 */
package unnamed

import androidx.core.view.isVisible
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torvodor.app.insulinpens.models.InsulinBrand

private fun InsulinBrandListSetup(
    recyclerView: RecyclerView,
    myAdapter: InsulinBrandAdapter,
    insulinBrands: List<InsulinBrand>
) {
    // use a linear layout manager
    val layoutManager = LinearLayoutManager(recyclerView.context)
    recyclerView.layoutManager = layoutManager

    // The dividers follow the layout manager's orientation, vertical by default, so they are drawn
    // between rows.
    recyclerView.addItemDecoration(
        DividerItemDecoration(
            recyclerView.context,
            layoutManager.orientation
        )
    )
    recyclerView.adapter = myAdapter
    // The brands are handed over after the adapter is attached, then the list is shown.
    myAdapter.setBrands(insulinBrands)
    recyclerView.isVisible = true
}

/** Shows the brands in the list (InsulinBrandListSetup), for the brand selection screen. */
fun setUpInsulinBrandList(recyclerView: RecyclerView, adapter: InsulinBrandAdapter, brands: List<InsulinBrand>) =
    InsulinBrandListSetup(recyclerView, adapter, brands)
