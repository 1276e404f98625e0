package unnamed;

/** Thrown when the options given cannot be parsed. */
public class OptionsParseException extends Exception {
    public OptionsParseException(String message) {
        super(message);
    }
}
