package unnamed;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.freestylelibre.app.es.R;

/**
 * Binding of layout/agreement_accept_regular.xml (the project's own binding class; see androidx.databinding in stubs/):
 * holds the views of the layout that its users read.
 */
public class AgreementAcceptRegularBinding extends ViewDataBinding {
    public final Button acceptRegular;
    public final Button declineRegular;
    public final WebView contentRegular;
    public final LinearLayout agreementSelectors;

    public AgreementAcceptRegularBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        this.acceptRegular = root.findViewById(R.id.acceptRegular);
        this.declineRegular = root.findViewById(R.id.declineRegular);
        this.contentRegular = root.findViewById(R.id.contentRegular);
        this.agreementSelectors = root.findViewById(R.id.agreement_selectors);
    }
}
