package unnamed;

import android.app.Application;
import android.util.Log;

import com.torvodor.app.BuildConfig;

/**
 * First step of the app's start: builds that log to logcat plant a logcat tree in the logger.
 */
public final class AppSetup {
    private static Logger2.Tree logcatTree;

    private AppSetup() {
    }

    public static synchronized void prepare(Application application) {
        if (!BuildConfig.ENABLE_LOGCAT_LOGGING || logcatTree != null) {
            return;
        }
        logcatTree = new Logger2.Tree() {
            @Override
            protected void log(int priority, String tag, String message, Throwable t) {
                Log.println(priority, tag != null ? tag : "App", message);
            }
        };
        synchronized (Logger2.trees) {
            Logger2.trees.add(logcatTree);
            Logger2.forestAsArray = Logger2.trees.toArray(new Logger2.Tree[0]);
        }
    }
}
