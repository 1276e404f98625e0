/*
 * Looks up the insulin settings screen's views once, when built from the inflated root: an
 * expandable row, arrow and list for insulin type, the same three for insulin brand, a progress
 * bar, and save and cancel buttons. There is no view model and no executeBindings, so callers fill
 * these views and handle their clicks themselves.
 */
package unnamed;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.freestylelibre.app.es.R;

/**
 * Binding of layout/fragment_insulin_pen_settings_insulin.xml (the project's own binding class; see androidx.databinding in stubs/):
 * holds the views of the layout that its users read.
 */
public class FragmentInsulinPenSettingsInsulinBinding extends ViewDataBinding {
    /**
     * The type row, arrow and list form one group, mirrored by the brand group below.
     */
    public final LinearLayout insulinTypeExpandable;
    public final ImageView insulinTypeArrow;
    public final RecyclerView insulinTypeList;
    public final LinearLayout insulinBrandExpandable;
    public final ImageView insulinBrandArrow;
    public final RecyclerView insulinBrandList;
    public final ProgressBar insulinProgress;
    public final Button insulinSave;
    public final Button insulinCancel;
    /**
     * Each final field is set only here; an id the inflated layout lacks leaves its field null,
     * because findViewById returns null then.
     */
    public FragmentInsulinPenSettingsInsulinBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        this.insulinTypeExpandable = root.findViewById(R.id.insulin_type_expandable);
        this.insulinTypeArrow = root.findViewById(R.id.insulin_type_arrow);
        this.insulinTypeList = root.findViewById(R.id.insulin_type_list);
        this.insulinBrandExpandable = root.findViewById(R.id.insulin_brand_expandable);
        this.insulinBrandArrow = root.findViewById(R.id.insulin_brand_arrow);
        this.insulinBrandList = root.findViewById(R.id.insulin_brand_list);
        this.insulinProgress = root.findViewById(R.id.insulin_progress);
        this.insulinSave = root.findViewById(R.id.insulin_save);
        this.insulinCancel = root.findViewById(R.id.insulin_cancel);
    }
}
