package unnamed

/** Steps of the user's way through the app that the app records. */
enum class AppEvent {
    /** The user chose to create an account: after the agreements the name and date of birth are asked. */
    ACCOUNT_CREATE
}
