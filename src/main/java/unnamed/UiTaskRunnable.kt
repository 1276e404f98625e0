package unnamed

import com.torvodor.app.ui.apptour.AppTourFirstFragment

/** A step run on the UI thread, picked by kind. Kind 2: the first tour page fades its pictures in. */
class UiTaskRunnable(private val kind: Int, private val target: Any) : Runnable {
    override fun run() {
        when (kind) {
            2 -> {
                val fragment = target as AppTourFirstFragment
                listOfNotNull(fragment.freestyleLogo, fragment.sensorImage, fragment.abbottLogo).forEach {
                    it.alpha = 0f
                    it.animate().alpha(1f).setDuration(FADE_MILLIS).start()
                }
            }
        }
    }

    companion object {
        const val FADE_MILLIS = 600L
    }
}
