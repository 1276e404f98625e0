package unnamed;

/** Told of each {@link Signal}. */
public interface SignalListener {
    void onSignal(Signal signal);
}
