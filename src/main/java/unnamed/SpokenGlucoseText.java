/*
 * Builds the spoken sentence in two steps: first the value, where readings outside the measurable
 * range become the low or high word and others are formatted in the user's unit with its label;
 * then the trend word. A missing or undetermined trend gives the shorter spoken_glucose sentence.
 */
package unnamed;

import android.content.res.Resources;

import com.abbottdiabetescare.flashglucose.sensorabstractionservice.TrendArrow;
import com.freestylelibre.app.es.R;

/**
 * The words a screen reader or the text-to-speech alarm says for a reading, e.g.
 * "Glucose 180 mg/dL, rising".
 */
public final class SpokenGlucoseText {

    /**
     * Only the static build is used, so no instance is made.
     */
    private SpokenGlucoseText() {
    }

    public static String build(Resources resources, double mgPerDeciliter, GlucoseUnit unit, TrendArrow trendArrow) {
        String value;
        switch (GlucoseLevel.of(mgPerDeciliter)) {
            case BELOW_RANGE:
                value = resources.getString(R.string.glucose_level_lo);
                break;
            case ABOVE_RANGE:
                value = resources.getString(R.string.glucose_level_hi);
                break;
            default:
                // For a reading in range, e.g. 180 in mg/dL, value is the formatted number, a
                // space and the unit label.
                value = GlucoseStateCalculator.formatValue(mgPerDeciliter, unit) + " " + resources.getString(unit.labelRes);
                break;
        }
        int trendRes;
        // A null trend becomes NOT_DETERMINED, since a Java switch on a null enum throws
        // NullPointerException.
        switch (trendArrow == null ? TrendArrow.NOT_DETERMINED : trendArrow) {
            case RISING_QUICKLY:
                trendRes = R.string.spoken_trend_rising_quickly;
                break;
            case RISING:
                trendRes = R.string.spoken_trend_rising;
                break;
            case STABLE:
                trendRes = R.string.spoken_trend_stable;
                break;
            case FALLING:
                trendRes = R.string.spoken_trend_falling;
                break;
            case FALLING_QUICKLY:
                trendRes = R.string.spoken_trend_falling_quickly;
                break;
            default:
                return resources.getString(R.string.spoken_glucose, value);
        }
        return resources.getString(R.string.spoken_glucose_with_trend, value, resources.getString(trendRes));
    }
}
