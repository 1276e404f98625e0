package unnamed;

import android.view.View;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.freestylelibre.app.es.R;

/**
 * Binding of layout/list_item_novopen_bottomsheet_scan.xml (the project's own binding class; see androidx.databinding in stubs/):
 * holds the views of the layout that its users read and the variables they set.
 */
public class ListItemNovopenBottomsheetScanBinding extends ViewDataBinding {
    public final TextView scanItemTime;
    public final TextView scanItemUnits;
    private ScanItem mItem;

    public ListItemNovopenBottomsheetScanBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        this.scanItemTime = root.findViewById(R.id.scan_item_time);
        this.scanItemUnits = root.findViewById(R.id.scan_item_units);
    }

    public void setItem(ScanItem item) {
        this.mItem = item;
        requestRebind();
    }

    public ScanItem getItem() {
        return mItem;
    }

    @Override
    protected void executeBindings() {
        if (mItem != null) {
            scanItemTime.setText(mItem.getTime());
            scanItemUnits.setText(mItem.getUnits());
        }
    }
}
