package unnamed;

/**
 * The consents the account service holds for a user: for each agreement, the time (epoch
 * milliseconds) of the user's answer, or null when the user never answered.
 */
public final class ConsentsResponse {
    public Long hipaa;
    public Long rwe;
    public Long novo;

    public Long hipaa() {
        return hipaa;
    }

    public Long rwe() {
        return rwe;
    }

    public Long novo() {
        return novo;
    }
}
