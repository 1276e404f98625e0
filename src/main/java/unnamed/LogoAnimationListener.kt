package unnamed

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View
import com.torvodor.app.ui.apptour.AppTourActivity

/**
 * When the logo animation of the app tour has played, the tour content fades in (shown as the fade
 * starts) and the curtain animation plays; without animations the content is shown at once.
 */
class LogoAnimationListener(private val activity: AppTourActivity) : Animator.AnimatorListener {

    override fun onAnimationStart(animation: Animator) {}

    override fun onAnimationEnd(animation: Animator) {
        val content = activity.mainContent
        val intro = activity.introAnimatorSet
        if (intro == null) {
            content.visibility = View.VISIBLE
            return
        }
        val fadeIn = ObjectAnimator.ofFloat(content, View.ALPHA, 0f, 1f).setDuration(FADE_MILLIS)
        intro.addListener(AppTourActivity.ShowOnAnimationStartListener(content))
        AgreementHelper.playTogetherWithTotalDuration(intro, arrayListOf<Animator>(fadeIn))
        intro.start()
        activity.curtainAnimation.playAnimation()
    }

    override fun onAnimationCancel(animation: Animator) {}

    override fun onAnimationRepeat(animation: Animator) {}

    companion object {
        const val FADE_MILLIS = 400L
    }
}
