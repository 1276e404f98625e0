package unnamed

import android.content.DialogInterface
import android.content.Intent
import com.torvodor.app.core.App
import com.torvodor.app.ui.HomeActivity
import com.torvodor.app.ui.account.AccountBenefitsActivity

/** Confirmed "go on without an account": the app is used without one, from the home screen. */
class SkipClickListener(private val activity: AccountBenefitsActivity) : (DialogInterface, Int) -> Unit {
    override fun invoke(dialog: DialogInterface, which: Int) {
        Logger2.info("Continuing without an account")
        App.activityTracker.setAccountless(true)
        App.activityTracker.state = AppState.SIGNIN_ACCOUNTLESS
        val intent = HomeActivity.getStartIntent(activity)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        CoroutineLauncher.startActivity(intent, activity)
    }
}
