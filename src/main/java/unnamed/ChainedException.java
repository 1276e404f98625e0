package unnamed;

/** An exception that carries the exception that caused it. */
public class ChainedException extends Exception {
    public ChainedException(Throwable cause) {
        super(cause);
    }
}
