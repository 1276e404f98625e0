package unnamed;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import com.freestylelibre.app.es.R;

/**
 * Binding of layout/fragment_insulin_pen_selection.xml (the project's own binding class; see androidx.databinding in stubs/):
 * holds the views of the layout that its users read and the variables they set.
 */
public class FragmentInsulinPenSelectionBinding extends ViewDataBinding {
    public final ProgressBar novoInsulinPenSelectionProgressBar;
    public final RecyclerView novoInsulinPenSelectionRecyclerView;
    public final Button novoInsulinPenSelectionButtonGrey;
    public final Button novoInsulinPenSelectionButtonBlue;
    private PenSelectionViewModel mViewModel;

    public FragmentInsulinPenSelectionBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        this.novoInsulinPenSelectionProgressBar = root.findViewById(R.id.novo_insulin_pen_selection_progress_bar);
        this.novoInsulinPenSelectionRecyclerView = root.findViewById(R.id.novo_insulin_pen_selection_recycler_view);
        this.novoInsulinPenSelectionButtonGrey = root.findViewById(R.id.novo_insulin_pen_selection_button_grey);
        this.novoInsulinPenSelectionButtonBlue = root.findViewById(R.id.novo_insulin_pen_selection_button_blue);
    }

    public void setViewModel(PenSelectionViewModel viewModel) {
        this.mViewModel = viewModel;
        requestRebind();
    }

    public PenSelectionViewModel getViewModel() {
        return mViewModel;
    }

    /** The views above under the names the pen selection step reads them by. */
    public RecyclerView getInsulinPenSelectionRecyclerView() {
        return novoInsulinPenSelectionRecyclerView;
    }

    public Button getInsulinPenSelectionButtonNextGrey() {
        return novoInsulinPenSelectionButtonGrey;
    }

    public Button getInsulinPenSelectionButtonNextBlue() {
        return novoInsulinPenSelectionButtonBlue;
    }
}
