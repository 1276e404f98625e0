package unnamed;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;

/** The scheduler of the UI thread. */
public final class UiSchedulers {
    public static final Scheduler MAIN = AndroidSchedulers.mainThread();

    private UiSchedulers() {
    }
}
