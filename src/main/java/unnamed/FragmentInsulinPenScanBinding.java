package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.freestylelibre.app.es.R;

/**
 * Binding of layout/fragment_insulin_pen_scan.xml (the project's own binding class; see androidx.databinding in stubs/):
 * holds the views of the layout that its users read and the variables they set.
 */
public class FragmentInsulinPenScanBinding extends ViewDataBinding {
    public final ImageView scanPenImage;
    public final TextView scanInstructions;
    private ScanViewModel mViewModel;

    public FragmentInsulinPenScanBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        this.scanPenImage = root.findViewById(R.id.scan_pen_image);
        this.scanInstructions = root.findViewById(R.id.scan_instructions);
    }

    public void setViewModel(ScanViewModel viewModel) {
        this.mViewModel = viewModel;
        requestRebind();
    }

    public ScanViewModel getViewModel() {
        return mViewModel;
    }

    @Override
    protected void executeBindings() {
        if (mViewModel != null) {
            scanPenImage.setImageDrawable(mViewModel.getPenImage().getValue());
            scanInstructions.setText(mViewModel.getInstructions().getValue());
        }
    }
}
