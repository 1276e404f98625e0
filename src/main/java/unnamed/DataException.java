package unnamed;

import java.io.IOException;

/** An I/O failure while writing data that callers do not have to declare. */
public final class DataException extends RuntimeException {
    public DataException(IOException cause) {
        super(cause);
    }
}
