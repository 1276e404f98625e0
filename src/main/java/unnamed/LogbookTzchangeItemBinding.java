package unnamed;

import android.view.View;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.freestylelibre.app.es.R;

/**
 * Binding of layout/logbook_tzchange_item.xml (the project's own binding class; see androidx.databinding in stubs/):
 * holds the views of the layout that its users read.
 */
public class LogbookTzchangeItemBinding extends ViewDataBinding {
    public final android.widget.TextView timeZoneText;

    public LogbookTzchangeItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        timeZoneText = root.findViewById(com.freestylelibre.app.es.R.id.time_zone_text);
    }
}
