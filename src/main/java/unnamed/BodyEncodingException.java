package unnamed;

/** The body of an upload request could not be encoded. */
public class BodyEncodingException extends Exception {
    public BodyEncodingException(String message, Throwable cause) {
        super(message, cause);
    }
}
