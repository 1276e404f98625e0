package unnamed;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.freestylelibre.app.es.R;

/**
 * Binding of layout/view_agreement_checkbox.xml (the project's own binding class; see androidx.databinding in stubs/):
 * holds the views of the layout that its users read.
 */
public class ViewAgreementCheckboxBinding extends ViewDataBinding {
    public final CheckBox checkBox;
    public final TextView checkBoxText;
    public final RadioGroup radioGroupHipaa;

    public ViewAgreementCheckboxBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        this.checkBox = root.findViewById(R.id.checkBox);
        this.checkBoxText = root.findViewById(R.id.checkBoxText);
        this.radioGroupHipaa = root.findViewById(R.id.radioGroupHipaa);
    }
}
