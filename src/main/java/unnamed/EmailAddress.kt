package unnamed

import android.util.Patterns

/** True for a non-null text that has the form of an e-mail address. */
fun CharSequence?.isValidEmail(): Boolean =
    this != null && Patterns.EMAIL_ADDRESS.matcher(this).matches()
