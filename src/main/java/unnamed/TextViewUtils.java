/*
 * Sets a TextView's text only when the new text differs from what is shown, so redundant setText
 * calls are avoided.
 */
package unnamed;

import android.text.Spanned;
import android.widget.TextView;

public final class TextViewUtils {
    public static void setTextIfChanged(TextView textView, CharSequence charSequence) {
        CharSequence currentText = textView.getText();
        // Null counts as equal to empty text.
        if (charSequence == currentText || (charSequence == null && currentText.length() == 0)) {
            // Nothing to do.
            return;
        }
        // Spanned text is compared with equals, so spans count toward the comparison; other text
        // is compared character by character, so a String "abc" matches a shown "abc" of any type.
        if (charSequence instanceof Spanned) {
            if (charSequence.equals(currentText)) {
                // Nothing to do.
                return;
            }
        } else if (contentEquals(charSequence, currentText)) {
            // Nothing to do.
            return;
        }
        // Update required.
        textView.setText(charSequence);
    }

    private static boolean contentEquals(CharSequence charSequence, CharSequence charSequence2) {
        // Both null gives true and one null gives false; otherwise lengths, then each character,
        // must match.
        if ((charSequence == null) != (charSequence2 == null)) {
            return false;
        }
        if (charSequence == null) {
            return true;
        }
        int length = charSequence.length();
        if (length != charSequence2.length()) {
            return false;
        }
        for (int i = 0; i < length; i++) {
            if (charSequence.charAt(i) != charSequence2.charAt(i)) {
                return false;
            }
        }
        return true;
    }
}
