/*
 * Binds the agreement-accept layout: on construction it looks up the top text, the web view, the
 * selector row and the accept and decline buttons from the inflated root and keeps them in final
 * fields for the screen to read.
 */
package unnamed;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.freestylelibre.app.es.R;

/**
 * Binding of layout/ip_agreement_accept.xml (the project's own binding class; see androidx.databinding in stubs/):
 * holds the views of the layout that its users read.
 */
public class IpAgreementAcceptBinding extends ViewDataBinding {
    public final TextView topText;
    public final WebView webView;
    public final LinearLayout agreementSelectors;
    public final Button btnAcceptAgreementBtn;
    public final Button btnDeclineAgreementBtn;

    public IpAgreementAcceptBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        // findViewById returns null for an id the root does not contain, so any of these fields is
        // null when the layout lacks that view.
        this.topText = root.findViewById(R.id.topText);
        this.webView = root.findViewById(R.id.web_view);
        this.agreementSelectors = root.findViewById(R.id.agreement_selectors);
        this.btnAcceptAgreementBtn = root.findViewById(R.id.btn_accept_agreement_btn);
        this.btnDeclineAgreementBtn = root.findViewById(R.id.btn_decline_agreement_btn);
    }
}
