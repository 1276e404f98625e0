/*
 * Finds the scan result screen's pen image, pen name, serial text and action button once, from the
 * inflated root, and fills the first three from a ScanResultViewModel when bindings run.
 * setViewModel stores the model and requests a rebind. executeBindings reads the model's pen icon,
 * name and id with getValue at that moment rather than observing them, so later changes appear
 * only after another rebind.
 */
package unnamed;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.freestylelibre.app.es.R;

/**
 * Binding of layout/fragment_insulin_pen_scan_result.xml (the project's own binding class; see androidx.databinding in stubs/):
 * holds the views of the layout that its users read and the variables they set.
 */
public class FragmentInsulinPenScanResultBinding extends ViewDataBinding {
    public final ImageView resultPenImage;
    public final TextView resultPenName;
    public final TextView resultPenSerial;
    public final Button actionButton;
    private ScanResultViewModel mViewModel;

    public FragmentInsulinPenScanResultBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        this.resultPenImage = root.findViewById(R.id.result_pen_image);
        this.resultPenName = root.findViewById(R.id.result_pen_name);
        this.resultPenSerial = root.findViewById(R.id.result_pen_serial);
        this.actionButton = root.findViewById(R.id.action_button);
    }

    public void setViewModel(ScanResultViewModel viewModel) {
        this.mViewModel = viewModel;
        requestRebind();
    }

    public ScanResultViewModel getViewModel() {
        return mViewModel;
    }

    @Override
    protected void executeBindings() {
        // With no view model set, nothing is written and the views keep their current content.
        if (mViewModel != null) {
            resultPenImage.setImageDrawable(mViewModel.getPenIcon().getValue());
            resultPenName.setText(mViewModel.getPenName().getValue());
            // A null pen id clears the serial text; any other id, such as "ABC123", becomes the
            // argument of the pen_serial_number string.
            String serial = mViewModel.getPenId().getValue();
            resultPenSerial.setText(serial == null ? null
                    : getRoot().getContext().getString(R.string.pen_serial_number, serial));
        }
    }
}
