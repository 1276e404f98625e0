package unnamed;

/** A signal handed to a {@link SignalListener}. */
public interface Signal {
}
