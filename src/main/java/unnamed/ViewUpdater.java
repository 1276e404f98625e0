package unnamed;

import android.widget.TextView;

/** Writes its state into a text view. */
public interface ViewUpdater {
    void update(TextView view);
}
