package unnamed;

import android.database.Cursor;

/** Reads a result from a query's cursor; kind 3: whether the query found a row. */
public final class CursorFunction implements Function<Cursor, Object> {
    private final int kind;

    public CursorFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public Object apply(Cursor cursor) {
        switch (kind) {
            case 3:
                return cursor.moveToNext();
            default:
                throw new IllegalArgumentException("No cursor reader of kind " + kind);
        }
    }
}
