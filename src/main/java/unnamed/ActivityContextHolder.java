package unnamed;

import android.app.Application;
import android.content.Context;

/** The component's module for the application: it holds the application and its context. */
public final class ActivityContextHolder implements ActivityContext {
    public final Application application;
    public final Context context;

    public ActivityContextHolder(Application application) {
        this.application = application;
        this.context = application.getApplicationContext() != null ? application.getApplicationContext() : application;
    }
}
