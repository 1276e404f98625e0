package unnamed;

/** Receives the points of a path being built (path-drawing internals: JodaTimeAdapter.emit). */
public interface PointReceiver {
}
