package unnamed;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/** The scheduler for background work of the app's streams (file and database access). */
public final class WorkSchedulers {
    public static final Scheduler BACKGROUND = Schedulers.io();

    private WorkSchedulers() {
    }
}
