package unnamed;

/** String helpers for log lines. */
public final class HashUtils {
    private HashUtils() {
    }

    /** Joins the parts' string forms; a null part gives "null". */
    public static String concat(Object... parts) {
        StringBuilder builder = new StringBuilder();
        for (Object part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }

    /** Options of a glucose graph type. */
    public static java.util.EnumSet<GraphOption> optionsFor(int graphType) {
        return GraphOption.optionsFor(graphType);
    }

    /** Name of a glucose graph type for log lines. */
    public static String nameOf(int graphType) {
        return GraphOption.nameOf(graphType);
    }
}
