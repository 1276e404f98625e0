package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineName;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

/**
 * The app-wide coroutine scope: work runs on the default dispatcher, and a failed child does not
 * cancel the others.
 */
public final class AppScope implements CoroutineScope {
    private final CoroutineContext coroutineContext;

    public AppScope(String name) {
        this.coroutineContext = SupervisorKt.SupervisorJob(null)
                .plus(Dispatchers.getDefault())
                .plus(new CoroutineName(name));
    }

    @Override
    public CoroutineContext getCoroutineContext() {
        return coroutineContext;
    }
}
