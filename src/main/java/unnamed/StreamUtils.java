package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Stream helpers, used by the data migration's file copy. */
public final class StreamUtils {
    private StreamUtils() {
    }

    /** Copies everything the input gives to the output; returns the number of bytes copied. */
    public static long copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        long total = 0;
        int n;
        while ((n = in.read(buffer)) >= 0) {
            out.write(buffer, 0, n);
            total += n;
        }
        out.flush();
        return total;
    }

    /**
     * Closes the stream after a block that may have failed with cause: a failure of close itself
     * is added to cause as suppressed (or thrown when there was no cause).
     */
    public static void closeFinally(java.io.Closeable stream, Throwable cause) throws IOException {
        if (stream == null) {
            return;
        }
        if (cause == null) {
            stream.close();
            return;
        }
        try {
            stream.close();
        } catch (Throwable closeError) {
            cause.addSuppressed(closeError);
        }
    }
}
