package unnamed;

import android.view.View;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.freestylelibre.app.es.R;

/**
 * Binding of layout/fragment_insulin_pen_scan_help.xml (the project's own binding class; see androidx.databinding in stubs/):
 * holds the views of the layout that its users read.
 */
public class FragmentInsulinPenScanHelpBinding extends ViewDataBinding {
    public FragmentInsulinPenScanHelpBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
