package unnamed;

import android.view.View;

/** A click reaction given as an object; ClickActionListener 13 hands a click on to it. */
public interface ViewClickHandler {
    void onClick(View view);

    static void onViewClick(ViewClickHandler handler, View view) {
        handler.onClick(view);
    }
}
