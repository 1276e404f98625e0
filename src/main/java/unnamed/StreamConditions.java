/*
 * Merges boolean streams into one stream, with all/any reducers over the array of latest values
 * that combineLatest hands over.
 */
package unnamed;

import java.util.Arrays;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

/** Conditions over streams of booleans. */
public final class StreamConditions {
    private StreamConditions() {
    }

    /** True while every source's latest value is true. */
    @SafeVarargs
    public static Observable<Boolean> allTrue(ObservableSource<Boolean>... sources) {
        // combineLatest emits only after every source has emitted once, then again on each new
        // value from any source.
        return Observable.combineLatest(Arrays.asList(sources), StreamConditions::allTrue);
    }

    public static Boolean allTrue(Object[] values) {
        for (Object value : values) {
            // Null or anything but TRUE counts as false; an empty array gives TRUE here and FALSE
            // in anyTrue.
            if (!Boolean.TRUE.equals(value)) {
                return Boolean.FALSE;
            }
        }
        return Boolean.TRUE;
    }

    public static Boolean anyTrue(Object[] values) {
        for (Object value : values) {
            if (Boolean.TRUE.equals(value)) {
                return Boolean.TRUE;
            }
        }
        return Boolean.FALSE;
    }
}
