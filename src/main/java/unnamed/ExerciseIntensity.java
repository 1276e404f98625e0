package unnamed;

import com.freestylelibre.app.es.R;

/**
 * Intensity of an exercise note. The order is the order of the intensity spinner.
 */
public enum ExerciseIntensity {
    NONE(R.string.exerciseIntensityNone),
    LOW(R.string.exerciseIntensityLow),
    MEDIUM(R.string.exerciseIntensityMedium),
    HIGH(R.string.exerciseIntensityHigh);

    public final int labelRes;

    ExerciseIntensity(int labelRes) {
        this.labelRes = labelRes;
    }
}
