package unnamed

/** Dismissal of an error dialog that needs nothing else done: it is only logged. */
object ErrorDismissCallback : DismissCallback {
    /** This object, under the name the pen error dialogs hand it on by. */
    val INSTANCE: ErrorDismissCallback get() = this

    override fun onDismiss() {
        Logger2.info("Error dialog dismissed")
    }
}
