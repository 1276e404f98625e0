package unnamed;

import java.util.NoSuchElementException;

/** Turns an ordinal kept by an older version back into its enum constant. */
public final class EnumConverter {
    public static final EnumConverter converter = new EnumConverter();

    private EnumConverter() {
    }

    public <E extends Enum<E>> E convert(int ordinal, E[] values) {
        for (E value : values) {
            if (value.ordinal() == ordinal) {
                return value;
            }
        }
        throw new NoSuchElementException("No constant with ordinal " + ordinal);
    }
}
