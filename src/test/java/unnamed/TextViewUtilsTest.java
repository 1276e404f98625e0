/*
 * Checks under Robolectric that TextViewUtils.setTextIfChanged leaves a TextView's text alone when
 * the new text has the same characters, and replaces it when they differ.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.text.SpannableString;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TextViewUtilsTest {

    @Test
    public void setsTextOnlyWhenItChanges() {
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        TextViewUtils.setTextIfChanged(view, "12.5");
        CharSequence shown = view.getText();
        // The same characters in another CharSequence type must keep the very same text object,
        // hence assertSame.
        TextViewUtils.setTextIfChanged(view, new StringBuilder("12.5"));
        assertSame(shown, view.getText());
        TextViewUtils.setTextIfChanged(view, new SpannableString("13"));
        assertEquals("13", view.getText().toString());
    }
}
