/*
 * Provides a map with exactly one entry, holding the given value under key 0.
 */
package unnamed;

import java.util.Collections;
import java.util.Map;

public final class SingleEntryMapProvider extends MapProvider {
    public final Value value;

    public SingleEntryMapProvider(ValueSource valueSource) {
        this.value = valueSource;
    }

    @Override // unnamed.MapProvider
    public Map<Integer, Value> getValueMap() {
        return Collections.singletonMap(0, this.value);
    }

    @Override // unnamed.MapProvider
    public int getIndex() {
        return 0;
    }
}
