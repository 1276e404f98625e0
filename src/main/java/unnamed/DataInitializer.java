package unnamed;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Started by the app in its own scope at each start: opens the pen store (and with it the app's
 * database), so the tables exist before the first screen needs them. It runs to the end without
 * suspending.
 */
public final class DataInitializer implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    private final PenDatabaseSqlLiteImpl store;

    public DataInitializer(PenDatabaseSqlLiteImpl store, Continuation<?> completion) {
        this.store = store;
    }

    @Override
    public Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
        Logger2.debug("Opening the pen store");
        store.open();
        return Unit.INSTANCE;
    }
}
