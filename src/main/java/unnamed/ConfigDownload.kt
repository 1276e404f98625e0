package unnamed

import android.content.Intent
import com.torvodor.app.ui.common.AppConfigurationDownloadActivity

/** The download the configuration screen runs: the app configuration into the config store (blocking). */
class ConfigDownloadCompletion(private val activity: AppConfigurationDownloadActivity) : () -> Unit {
    override fun invoke() {
        activity.configRepository.download()
    }
}

/** After the download: the next screen of the start (with the given intent flags), and this one closes. */
class ConfigDownloadSuccessAction(
    private val activity: AppConfigurationDownloadActivity,
    private val flags: Int
) : () -> Unit {
    override fun invoke() {
        val next: Intent = activity.nextIntent.get()
        next.addFlags(flags)
        Logger2.debug("StartingActivity: %s", next)
        activity.startActivity(next)
        activity.finish()
    }
}

/** A failed download shows the error; its button closes the screen. */
class ConfigDownloadFailureHandler(private val activity: AppConfigurationDownloadActivity) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        ErrorDialogHelper.showDefaultErrorDialog(activity, error) { _, _ -> activity.finish() }
    }
}
