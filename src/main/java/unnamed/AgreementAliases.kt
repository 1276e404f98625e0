package unnamed

/** The session of the agreement screens: the agreement documents and their versions. */
typealias Session = AgreementManager

/** The reason the app's flow state changed is recorded as the session state it leads to. */
typealias StateChangeReason = SessionState

/** The optional consents are switched on by these features. */
typealias ConsentOption = FeatureFlag

/** A list index is valid for the list: not null, 0 to lastIndex. */
fun Int.isValidIndex(list: ArrayList<*>?): Boolean = AppPreferences.isValidIndex(this, list)

/** Tells the started screen who started it (see CoroutineLauncher.addLaunchExtras). */
fun android.content.Intent.putCallerInfo(kind: Int, caller: String, requestCode: Int): android.content.Intent =
    CoroutineLauncher.addLaunchExtras(this, kind, caller, requestCode)

/** Agreements are offered per country: the country screen holds the country's agreements. */
typealias Country = Agreement

/** The stage of the flow the agreement screens are opened for. */
typealias AgreementSource = AppState

/** The screen a screen was opened from. */
typealias ScreenName = ActivitySource

/** Starts the intent from the context with the request code (see CoroutineLauncher.startActivityForResult). */
fun android.content.Intent.startActivityFrom(context: android.content.Context, requestCode: Int) {
    CoroutineLauncher.startActivityForResult(this, context, requestCode)
}

/** Starts screens for a result. */
object IntentLauncher {
    @JvmStatic
    fun startForResult(intent: android.content.Intent, context: android.content.Context, requestCode: Int) {
        CoroutineLauncher.startActivityForResult(intent, context, requestCode)
    }
}

/** Logs a step of a screen, with the value it concerns (none when null). */
object EventLog {
    @JvmStatic
    fun log(value: Any?, message: String) {
        if (value == null) Logger2.debug(message) else Logger2.debug("%s %s", message, value)
    }
}

/** Logs a step of a screen's life, with the screen. */
object ActivityLogger {
    @JvmStatic
    fun log(activity: android.app.Activity?, message: String) {
        Logger2.debug("%s (%s)", message, activity?.localClassName)
    }
}
