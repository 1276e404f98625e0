package unnamed;

import android.view.View;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.freestylelibre.app.es.R;

/**
 * Binding of layout/logbook_list_item.xml (the project's own binding class; see androidx.databinding in stubs/):
 * holds the views of the layout that its users read.
 */
public class LogbookListItemBinding extends ViewDataBinding {
    public final android.widget.TextView entryTime;
    public final android.widget.TextView entryTitle;
    public final android.widget.TextView entryDetails;

    public LogbookListItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        entryTime = root.findViewById(com.freestylelibre.app.es.R.id.entry_time);
        entryTitle = root.findViewById(com.freestylelibre.app.es.R.id.entry_title);
        entryDetails = root.findViewById(com.freestylelibre.app.es.R.id.entry_details);
    }
}
