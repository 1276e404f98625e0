/*
 * Implements SignalListener with an empty onSignal, so every signal delivered is discarded.
 */
package unnamed;

/**
 * No operation listener.
 */
public final class NoOpListener implements SignalListener {
    @Override
    public final void onSignal(Signal signal) {
    }
}
