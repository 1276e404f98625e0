package unnamed;

/** GlucoseState.classify under the name the note screen uses. */
public final class GlucoseStates {
    private GlucoseStates() {
    }

    public static GlucoseState fromValue(double value, float low, float high, GlucoseUnit unit) {
        return GlucoseState.classify(value, low, high, unit);
    }
}
