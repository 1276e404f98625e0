/*
 * Dialog click callback that passes the six profile values captured at construction to
 * activity.submit, whichever dialog and button fired it.
 */
package unnamed

import android.content.DialogInterface
import com.torvodor.app.ui.account.AccountProfileUpdateActivity

class ProfileUpdateConfirmListener(
    val activity: AccountProfileUpdateActivity,
    val profileName: String,
    val lastName: String,
    val birthDate: String,
    val gender: String,
    val country: String,
    val language: String
) : Function2<DialogInterface, Int, Unit> {
    override fun invoke(p1: DialogInterface, p2: Int) {
        activity.submit(profileName, lastName, birthDate, gender, country, language)
    }
}
