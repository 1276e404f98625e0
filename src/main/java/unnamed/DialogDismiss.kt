package unnamed

import android.app.Dialog

/** Dismisses the dialog if it is showing; a failure (window gone) is only logged with the reason. */
fun Dialog?.dismissLogged(reason: String) {
    if (this == null) return
    try {
        if (isShowing) dismiss()
    } catch (e: Exception) {
        Logger2.warn("Could not dismiss %s: %s", reason, e.message)
    }
}

/** Dismisses the dialog if it is showing, without a word on failure. */
fun Dialog?.dismissQuietly() {
    try {
        if (this != null && isShowing) dismiss()
    } catch (e: Exception) {
    }
}
