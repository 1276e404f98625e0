package unnamed

import android.content.Context
import android.content.Intent
import com.torvodor.app.ui.SplashActivity
import javax.inject.Provider

/** Where the app starts over. */
object NavigationUtils {

    /** The start intent the app's start-intent provider picks; the splash screen when there is none. */
    @JvmStatic
    fun createStartIntent(context: Context, startIntent: Provider<Intent>?): Intent =
        startIntent?.get() ?: Intent(context, SplashActivity::class.java)
}
