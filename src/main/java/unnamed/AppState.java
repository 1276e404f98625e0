package unnamed;

/** The stage of the app's flow the user is in; held in memory by the ActivityTracker. */
public enum AppState {
    UNKNOWN,
    NONE,
    HOME,
    LOGIN,
    SIGNIN,
    SIGNIN_ACCOUNTLESS,
    REGISTRATION_LANDING,
    /** After a login by the same user who used the phone before. */
    FIRST_START_III
}
