package unnamed;

import android.view.View;
import android.webkit.WebView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.freestylelibre.app.es.R;

/**
 * Binding of layout/fragment_contact_novopen_support.xml (the project's own binding class; see androidx.databinding in stubs/):
 * holds the views of the layout that its users read.
 */
public class FragmentContactNovopenSupportBinding extends ViewDataBinding {
    public final WebView webView;

    public FragmentContactNovopenSupportBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        this.webView = root.findViewById(R.id.web_view);
    }
}
