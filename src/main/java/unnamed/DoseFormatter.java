package unnamed;

import java.text.DecimalFormat;

/** An amount (units of insulin, grams or servings) with at most one decimal, in the device's locale. */
public final class DoseFormatter {
    private DoseFormatter() {
    }

    public static String format(double amount) {
        return new DecimalFormat("0.#").format(amount);
    }
}
