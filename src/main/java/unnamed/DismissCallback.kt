package unnamed

/** Called when a dialog's cancel (dismiss) button was chosen. */
fun interface DismissCallback {
    fun onDismiss()
}
