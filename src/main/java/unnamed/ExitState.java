package unnamed;

/**
 * Where the app goes when the user leaves the agreement screens. It is kept by ordinal under
 * "agreement_exit_state", so the order of the constants must not change.
 */
public enum ExitState {
    NONE,
    LOGIN,
    NOVO_CONSENT,
    BIRTHDATE,
    SETUP,
    PEN_CONSENT,
    RESEARCH_PROGRAM
}
