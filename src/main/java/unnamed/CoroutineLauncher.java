package unnamed;

import android.content.SharedPreferences;

import com.torvodor.app.core.App;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

/** Static helpers for starting work from Java code. */
public final class CoroutineLauncher {

    /** Whether the serious-low alarm uses its own channel (AlarmSettings.isFixedLowEnabled). */
    public static boolean usesFixedLowGlucoseChannel(android.content.Context context) {
        return AlarmSettings.isFixedLowEnabled(context);
    }

    private CoroutineLauncher() {
    }

    /**
     * Starts block in scope, as kotlinx.coroutines' launch does. Bit 1 of defaults stands for the
     * default context (the scope's own), bit 2 for the default start; both are what Java callers
     * pass (3).
     */
    public static Job launch(CoroutineScope scope, CoroutineContext context,
                             Function2<? super CoroutineScope, ? super Continuation<? super Unit>, ?> block,
                             int defaults) {
        if ((defaults & 1) != 0 || context == null) {
            context = EmptyCoroutineContext.INSTANCE;
        }
        return BuildersKt.launch(scope, context, CoroutineStart.DEFAULT, block);
    }

    /**
     * Whether the user went through the alarm settings once (alarms no longer pending); false
     * before the app's preferences are open.
     */
    public static boolean isAlarmSetupComplete() {
        SharedPreferences preferences = App.appPreferences;
        return preferences != null && !preferences.getBoolean(AppSettings.KEY_ALARMS_PENDING, true);
    }

    /** Starts the intent from the context; a null intent starts nothing. */
    public static void startActivity(android.content.Intent intent, android.content.Context context) {
        if (intent == null || context == null) {
            Logger2.warn("Not starting %s from %s", intent, context);
            return;
        }
        Logger2.info("StartingActivity: %s", intent);
        context.startActivity(intent);
    }

    /**
     * Starts the intent from the activity with the request code, so the activity gets the result;
     * from a context that is no activity it is started plainly.
     */
    public static void startActivityForResult(android.content.Intent intent, android.content.Context context, int requestCode) {
        if (context instanceof android.app.Activity && intent != null) {
            Logger2.info("StartingActivity: %s (request %d)", intent, requestCode);
            ((android.app.Activity) context).startActivityForResult(intent, requestCode);
        } else {
            startActivity(intent, context);
        }
    }

    /**
     * startActivity as the compiled Kotlin callers call it: the flags of the arguments left to
     * their defaults come last and are not read.
     */
    public static void startActivity(android.content.Intent intent, android.content.Context context, int flags) {
        startActivity(intent, context);
    }

    /** startActivity (with the flags of its default arguments) under the name the pen screens use. */
    public static void launchIntent(android.content.Intent intent, android.content.Context context, int flags) {
        startActivity(intent, context);
    }

    /** The navigation of the nav host the fragment is shown in (NavHostFragment.findNavController). */
    public static androidx.navigation.NavController findNavController(androidx.fragment.app.Fragment fragment) {
        return androidx.navigation.fragment.NavHostFragment.findNavController(fragment);
    }

    /** Tells the started screen who started it: the starting kind, class name and request code. */
    public static android.content.Intent addLaunchExtras(android.content.Intent intent, int kind, String caller, int requestCode) {
        return intent.putExtra(EXTRA_LAUNCH_KIND, kind)
                .putExtra(EXTRA_CALLER, caller)
                .putExtra(EXTRA_REQUEST_CODE, requestCode);
    }

    public static final String EXTRA_LAUNCH_KIND = "launch_kind";
    public static final String EXTRA_CALLER = "launch_caller";
    public static final String EXTRA_REQUEST_CODE = "launch_request_code";
}
