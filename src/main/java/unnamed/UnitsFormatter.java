package unnamed;

/** DoseFormatter.format under the name the note screen uses for a pen dose. */
public final class UnitsFormatter {
    private UnitsFormatter() {
    }

    public static String format(double units) {
        return DoseFormatter.format(units);
    }
}
