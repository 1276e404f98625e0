package unnamed;

import com.freestylelibre.app.es.R;

/** How carbohydrates are entered and shown. Older versions kept the ordinal: SERVINGS stays 1. */
public enum CarbUnit {
    GRAMS(R.string.carbUnitGrams),
    SERVINGS(R.string.carbUnitServings);

    public final int labelRes;

    CarbUnit(int labelRes) {
        this.labelRes = labelRes;
    }
}
