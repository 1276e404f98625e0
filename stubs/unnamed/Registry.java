// Stand-in for the pen maker's SDK (a device; not served by any registry): part of the SDK that the
// NFC controller (unnamed.NovoPenNfcController) works with.
package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The pens the SDK keeps (for the life of the process), by system id. */
public class Registry<T> {
    @SuppressWarnings("rawtypes")
    public static final Registry INSTANCE = new Registry();

    private final Map<Long, T> items = new LinkedHashMap<>();

    public synchronized void put(long id, T item) {
        items.put(id, item);
    }

    public synchronized List<T> all() {
        return new ArrayList<>(items.values());
    }

    public synchronized void clear() {
        items.clear();
    }
}
