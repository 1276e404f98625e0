/*
 * Supplies a fixed list: get returns the reference passed to the constructor.
 */
package unnamed;

import java.util.List;

public final class ListSupplier implements ValueSupplier {
    public final List items;

    public ListSupplier(List items) {
        this.items = items;
    }

    @Override
    public final Object get() {
        return this.items;
    }
}
