package unnamed;

import androidx.lifecycle.LifecycleObserver;

/**
 * Marks the objects that stand for the application in the app's component: the Application
 * itself and the module that holds its context. The application observes the process lifecycle.
 */
public interface ActivityContext extends LifecycleObserver {
}
