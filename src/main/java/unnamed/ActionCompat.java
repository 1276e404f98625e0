/*
 * Static helpers that pass a child drawing-order lookup to a ViewGroup and a contextual flag to a
 * notification action builder.
 */
package unnamed;

import android.app.Notification;
import android.view.ViewGroup;

public final class ActionCompat {

    public static int getChildDrawingOrder(final int i, ViewGroup viewGroup) {
        return viewGroup.getChildDrawingOrder(i);
    }

    public static void setContextual(Notification.Action.Builder builder, boolean bol) {
        builder.setContextual(bol);
    }
}
