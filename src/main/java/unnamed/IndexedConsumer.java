package unnamed;

import android.view.View;

import com.freestylelibre.app.es.R;
import com.torvodor.app.ui.scanresult.ScanResultActivity;

/** Takes the values of a screen's streams; kind says which screen and what is done. */
public final class IndexedConsumer implements ValueConsumer {
    public final int kind;
    public final Object target;

    public IndexedConsumer(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void accept(Object value) {
        switch (kind) {
            case 1: {
                // The scan result's reading as written by its GlucoseBinder (value and unit): the
                // value view is read out with its unit.
                ScanResultActivity activity = (ScanResultActivity) target;
                View valueView = activity.findViewById(R.id.value);
                if (valueView != null) {
                    valueView.setContentDescription((CharSequence) value);
                }
                break;
            }
        }
    }
}
