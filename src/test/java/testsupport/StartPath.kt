package testsupport

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.torvodor.app.ui.SplashActivity
import com.torvodor.app.ui.common.AppConfigurationDownloadActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The start of the app as a fresh install goes through it: Splash, the configuration download, the first screen. */
object StartPath {

    @JvmStatic
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper (and real background threads) until [done] holds. */
    @JvmStatic
    fun awaitUntil(what: String, timeoutMillis: Long = 10000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (true) {
            idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(20)
        }
    }

    /** Runs the main looper (and real background threads) until [activity] starts another screen; that screen's intent. */
    @JvmStatic
    fun awaitStarted(activity: Activity, timeoutMillis: Long = 10000): Intent {
        val end = System.currentTimeMillis() + timeoutMillis
        while (true) {
            idle()
            shadowOf(activity).nextStartedActivity?.let { return it }
            check(System.currentTimeMillis() < end) { "${activity.javaClass.simpleName} started nothing" }
            Thread.sleep(20)
        }
    }

    /** Splash on a fresh install (stand-ins connected), then the configuration download: the intent of the screen the start-intent provider then picks. */
    @JvmStatic
    fun firstScreen(): Intent {
        StandIns.connect(RuntimeEnvironment.getApplication())
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        var next = awaitStarted(splash)
        if (next.component?.className == AppConfigurationDownloadActivity::class.java.name) {
            next = awaitStarted(Robolectric.buildActivity(AppConfigurationDownloadActivity::class.java, next).setup().get())
        }
        return next
    }
}
