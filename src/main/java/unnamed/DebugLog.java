/*
 * Writes a debug message under a tag prefixed with "TRuntime.", formatting the text only when that
 * tag is loggable at DEBUG.
 */
package unnamed;

import android.util.Log;

public final class DebugLog {
    public static void logFormatted(Object value, String tag, String format) {
        // 3 is Log.DEBUG, and the check happens before any formatting work.
        if (Log.isLoggable(tagFor(tag), 3)) {
            Object arg = value;
            Log.d(tagFor(tag), String.format(format, arg));
        }
    }

    public static String tagFor(String tag) {
        return StringFormatter.concat("TRuntime.", tag);
    }
}
