package unnamed

import android.content.Intent
import com.torvodor.app.core.App
import com.torvodor.app.ui.settings.AgreementView
import com.torvodor.app.ui.setup.CountrySelectionActivity
import java.util.ArrayList

fun nextClickedCoroutine(activity: CountrySelectionActivity, phxContext: CountrySelectionActivity) {
    // filter drops every HIPAA or RWE item and keeps all other items whatever their
    // position. Null when countries is null.
    val consentsToAgree = activity.countries?.filter { country ->
        country?.getType() != AgreementType.HIPAA && country?.getType() != AgreementType.RWE
    }?.let { it.toList() }?.let { ArrayList(it) }
    App.consentManager.record(AppEvent.ACCOUNT_CREATE)
    val intent: Intent? = AgreementView.newIntent(
        phxContext, consentsToAgree, AgreementSource.REGISTRATION_LANDING, false, ScreenName.COUNTRY_SELECTION_ACTIVITY
    )
    // Nothing launches when no intent is built; the request code is 1.
    if (intent != null) {
        IntentLauncher.startForResult(intent, phxContext, 1)
    }
}
