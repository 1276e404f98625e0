package unnamed;

/** How a piece of work ended; a Success carries its value. */
public abstract class Outcome {
}
