/*
 * Static calls go to treeOfSouls, which repeats each call on every tree in forestAsArray. In each
 * tree, prepareLog builds one string from the message, arguments and throwable, and passes it with
 * a tag to the abstract log(priority, tag, message, t). tag() stores a one-time tag per thread in
 * each tree of the array, and the next line that tree logs on that thread uses it. Logging reads
 * forestAsArray, never the trees list, so a tree only in the list receives nothing.
 */
package unnamed;

import android.util.Log;

import java.util.ArrayList;

/**
 * The app's logger: a forest of planted trees. Each static call formats the message once per tree
 * and hands it to every planted tree; with no tree planted nothing is logged.
 */
public final class Logger2 {

    /** One destination of log lines. tag() sets a tag for the next line logged on this thread. */
    public abstract static class Tree {
        /**
         * Per thread, so a tag set on one thread never labels a line logged on another.
         */
        final ThreadLocal<String> explicitTag = new ThreadLocal<>();

        public void verbose(String message, Object... args) {
            prepareLog(Log.VERBOSE, null, message, args);
        }

        public void debug(String message, Object... args) {
            prepareLog(Log.DEBUG, null, message, args);
        }

        /**
         * Same as debug: logs at DEBUG priority.
         */
        public void log(String message, Object... args) {
            prepareLog(Log.DEBUG, null, message, args);
        }

        public void info(String message, Object... args) {
            prepareLog(Log.INFO, null, message, args);
        }

        public void warn(String message, Object... args) {
            prepareLog(Log.WARN, null, message, args);
        }

        public void error(String message, Object... args) {
            prepareLog(Log.ERROR, null, message, args);
        }

        public void error(Throwable t, String message, Object... args) {
            prepareLog(Log.ERROR, t, message, args);
        }

        /**
         * Logs only the throwable's stack trace, since prepareLog gets no message.
         */
        public void error(Throwable t) {
            prepareLog(Log.ERROR, t, null);
        }

        /**
         * Reading clears the tag, so it labels exactly one line. Returns null when none was set.
         */
        protected String getTag() {
            String tag = explicitTag.get();
            if (tag != null) {
                explicitTag.remove();
            }
            return tag;
        }

        private void prepareLog(int priority, Throwable t, String message, Object... args) {
            // The tag is read first, so it is used up even when the line is dropped below.
            String tag = getTag();
            // An empty message counts as none, so error(t, "") logs just the stack trace.
            if (message != null && message.isEmpty()) {
                message = null;
            }
            // A line with neither message nor throwable is dropped.
            if (message == null) {
                if (t == null) {
                    return;
                }
                message = Log.getStackTraceString(t);
            } else {
                // Formats only when arguments are given, so "100%" alone passes unchanged. With
                // arguments, a mismatched format such as "%d" with a String makes String.format
                // throw.
                if (args != null && args.length > 0) {
                    message = String.format(message, args);
                }
                if (t != null) {
                    // The stack trace follows the message after a newline, and t still goes to log
                    // as well.
                    message += "\n" + Log.getStackTraceString(t);
                }
            }
            log(priority, tag, message, t);
        }

        protected abstract void log(int priority, String tag, String message, Throwable t);
    }

    public static final ArrayList<Tree> trees = new ArrayList<>();
    /**
     * volatile, so every thread sees a newly assigned array. It starts empty, so logging before
     * any tree is in it does nothing.
     */
    public static volatile Tree[] forestAsArray = new Tree[0];

    /** Hands every line to all planted trees. */
    public static final Tree treeOfSouls = new Tree() {
        // Each override forwards the call unchanged, so formatting and tag handling happen inside
        // each tree rather than here.
        @Override
        public void verbose(String message, Object... args) {
            for (Tree tree : forestAsArray) tree.verbose(message, args);
        }

        @Override
        public void debug(String message, Object... args) {
            for (Tree tree : forestAsArray) tree.debug(message, args);
        }

        @Override
        public void log(String message, Object... args) {
            for (Tree tree : forestAsArray) tree.log(message, args);
        }

        @Override
        public void info(String message, Object... args) {
            for (Tree tree : forestAsArray) tree.info(message, args);
        }

        @Override
        public void warn(String message, Object... args) {
            for (Tree tree : forestAsArray) tree.warn(message, args);
        }

        @Override
        public void error(String message, Object... args) {
            for (Tree tree : forestAsArray) tree.error(message, args);
        }

        @Override
        public void error(Throwable t, String message, Object... args) {
            for (Tree tree : forestAsArray) tree.error(t, message, args);
        }

        @Override
        public void error(Throwable t) {
            for (Tree tree : forestAsArray) tree.error(t);
        }

        @Override
        protected void log(int priority, String tag, String message, Throwable t) {
            // Every entry point of treeOfSouls is overridden to forward, so its own prepareLog
            // never runs and this method is not reached through them.
            throw new AssertionError("Missing override for log method.");
        }
    };

    private Logger2() {
    }

    /** Sets a one-time tag for the next line on this thread, in every planted tree. */
    public static Tree tag(String tag) {
        // Only trees in the array at this moment get the tag; a tree added afterwards does not.
        // Returning treeOfSouls allows tag("X").info(...).
        for (Tree tree : forestAsArray) {
            tree.explicitTag.set(tag);
        }
        return treeOfSouls;
    }

    public static void verbose(String message, Object... args) {
        treeOfSouls.verbose(message, args);
    }

    /**
     * trace logs at VERBOSE priority.
     */
    public static void trace(String message, Object... args) {
        treeOfSouls.verbose(message, args);
    }

    public static void debug(String message, Object... args) {
        treeOfSouls.debug(message, args);
    }

    public static void log(String message, Object... args) {
        treeOfSouls.log(message, args);
    }

    public static void info(String message, Object... args) {
        treeOfSouls.info(message, args);
    }

    public static void warn(String message, Object... args) {
        treeOfSouls.warn(message, args);
    }

    public static void error(String message, Object... args) {
        treeOfSouls.error(message, args);
    }

    public static void error(Throwable t, String message, Object... args) {
        treeOfSouls.error(t, message, args);
    }

    /** error(t, message, args), under the name the dialog code logs a caught exception by. */
    public static void logException(Throwable t, String message, Object... args) {
        error(t, message, args);
    }

    /** log(message, args), under the name the dialog code logs a setting's state by. */
    public static void logStatus(String message, Object... args) {
        log(message, args);
    }

    public static void error(Throwable t) {
        treeOfSouls.error(t);
    }

    /** log under the name the alarm screens use. */
    public static void logFormatted(String message, Object... args) {
        // Logs at DEBUG priority, like log.
        log(message, args);
    }

    /** The short names of debug, info, warn and error. */
    public static void d(String message, Object... args) {
        debug(message, args);
    }

    public static void i(String message, Object... args) {
        info(message, args);
    }

    public static void w(String message, Object... args) {
        warn(message, args);
    }

    public static void e(String message, Object... args) {
        error(message, args);
    }
}
