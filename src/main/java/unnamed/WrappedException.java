/*
 * Wraps any Exception by passing it to ChainedException's constructor.
 */
package unnamed;

public final class WrappedException extends ChainedException {
    public WrappedException(Exception exc) {
        super(exc);
    }
}
