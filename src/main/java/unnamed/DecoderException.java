package unnamed;

/** Thrown when an encoded value can't be decoded. */
public class DecoderException extends IllegalArgumentException {
    public DecoderException(String message) {
        super(message);
    }
}
