package unnamed;

/**
 * The limits of the values a note takes.
 */
public final class Validators {
    private Validators() {
    }

    public static final class Carbs {
        private Carbs() {
        }

        /** Whole grams from 0 to 999 */
        public static final Validator<Double> grams = value -> value != null && value >= 0 && value <= 999 && value == Math.floor(value);

        /** Servings from 0 to 99.9 */
        public static final Validator<Double> servings = value -> value != null && value >= 0 && value < 100;
    }

    public static final class Insulin {
        private Insulin() {
        }

        /** Insulin units from 0 to 200 */
        public static final Validator<Double> dose = value -> value != null && value >= 0 && value <= 200;
    }
}
