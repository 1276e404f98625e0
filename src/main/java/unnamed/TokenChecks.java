package unnamed;

/** Checks on the user token. */
public final class TokenChecks {
    private TokenChecks() {
    }

    /** True for a token that is neither null nor blank. */
    public static boolean hasValue(String token) {
        return token != null && !token.trim().isEmpty();
    }
}
