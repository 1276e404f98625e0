package unnamed

/** What is known of the user's signed-in session; UNKNOWN makes the app check it again. */
enum class SessionState {
    UNKNOWN
}
