/*
 * Binds the pen scan bottom sheet layout. The constructor looks up each view by id once and keeps
 * it in a final field. The two setters store the pen image and the pen name and call
 * requestRebind, and executeBindings then copies both values into penImage and penNameText.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import android.widget.Button;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.freestylelibre.app.es.R;

/**
 * Binding of layout/layout_novopen_bottomsheet_scan.xml (the project's own binding class; see androidx.databinding in stubs/):
 * holds the views of the layout that its users read and the variables they set.
 */
public class LayoutNovopenBottomsheetScanBinding extends ViewDataBinding {
    public final TextView penSerialText;
    public final TextView insulinNameText;
    public final TextView doseCountText;
    public final TextView fromDateText;
    public final RecyclerView doseList;
    public final Button okButton;
    public final ImageView penImage;
    public final TextView penNameText;
    /**
     * Stays only in this field until executeBindings runs. Setting null clears the image at that
     * point.
     */
    private Drawable mPenDrawable;
    private String mPenName;

    public LayoutNovopenBottomsheetScanBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        this.penSerialText = root.findViewById(R.id.pen_serial_text);
        this.insulinNameText = root.findViewById(R.id.insulin_name_text);
        this.doseCountText = root.findViewById(R.id.dose_count_text);
        this.fromDateText = root.findViewById(R.id.from_date_text);
        this.doseList = root.findViewById(R.id.dose_list);
        this.okButton = root.findViewById(R.id.ok_button);
        this.penImage = root.findViewById(R.id.pen_image);
        this.penNameText = root.findViewById(R.id.pen_name_text);
    }

    /**
     * Only stores the value. The view itself is changed by executeBindings, which requestRebind is
     * called to bring about.
     */
    public void setPenDrawable(Drawable penDrawable) {
        this.mPenDrawable = penDrawable;
        requestRebind();
    }

    public Drawable getPenDrawable() {
        return mPenDrawable;
    }

    public void setPenName(String penName) {
        this.mPenName = penName;
        requestRebind();
    }

    public String getPenName() {
        return mPenName;
    }

    /**
     * Both variables are applied on every pass, so setting one also re-applies the other. A null
     * name shows as empty text.
     */
    @Override
    protected void executeBindings() {
        penImage.setImageDrawable(mPenDrawable);
        penNameText.setText(mPenName);
    }
}
