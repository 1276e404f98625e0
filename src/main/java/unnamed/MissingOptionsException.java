/*
 * Exception for required options that were not supplied; it keeps the missing options in a list
 * and builds its message from them.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class MissingOptionsException extends OptionsParseException {
    public List options;

    public MissingOptionsException(ArrayList arrayList) {
        super(buildMessage(arrayList));
        this.options = arrayList;
    }

    // Lists the missing options, comma separated, after a singular or plural prefix
    private static String buildMessage(ArrayList arrayList) {
        // One option gives "Missing required option: a", and two give "Missing required options:
        // a, b". An empty list gets the plural prefix with nothing after the colon.
        StringBuffer stringBuffer = new StringBuffer("Missing required option");
        stringBuffer.append(arrayList.size() == 1 ? "" : "s");
        stringBuffer.append(": ");
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            stringBuffer.append(it.next());
            if (it.hasNext()) {
                stringBuffer.append(", ");
            }
        }
        return stringBuffer.toString();
    }
}
