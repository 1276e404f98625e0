package testsupport

import android.content.Context
import com.torvodor.app.network.NetworkClient
import com.torvodor.app.network.NumeraWebApi
import org.joda.time.LocalDate
import unnamed.AppPreferences
import java.util.UUID

/** A signed-in user: an account registered at the account stand-in, its user token stored as a sign-in stores it. */
object SignedIn {

    /** Connects the stand-ins, registers a new adult account and stores its token; returns the e-mail. */
    @JvmStatic
    fun user(context: Context): String {
        StandIns.connect(context)
        val email = "user-${UUID.randomUUID()}@example.org"
        val parameters = NumeraWebApi.RegisterParameters().apply {
            firstName = "Ana"
            lastName = "Test"
            userName = email
            this.email = email
            password = "Password123"
            country = "ES"
            dateOfBirth = LocalDate(1980, 1, 1)
        }
        val answer = NumeraWebApi(NetworkClient(context, NumeraWebApi.createGson())).register(parameters).blockingGet()
        check(answer.status == 0) { "registration refused: ${answer.status}" }
        AppPreferences.setUserToken(context, answer.result.userToken)
        return email
    }
}
