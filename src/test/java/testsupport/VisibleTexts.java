/*
 * Walks the view tree depth first from the given root and collects each visible TextView's trimmed
 * text. A hidden group ends the walk of its whole subtree.
 */
package testsupport;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** The texts a user sees in a window: every shown, non-empty TextView (buttons included), in layout order. */
public final class VisibleTexts {
    private VisibleTexts() {
    }

    public static List<String> of(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Only this view's own flag is read. Ancestors are covered because the walk never goes
        // below a view that is INVISIBLE or GONE.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Text that is only whitespace is dropped, and kept text is trimmed, so "  OK " is
            // recorded as "OK".
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
