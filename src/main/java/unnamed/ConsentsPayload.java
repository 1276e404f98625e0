package unnamed;

/**
 * The consents sent with a registration: whether the user agrees to be contacted.
 */
public final class ConsentsPayload {
    public final boolean contactAccepted;

    public ConsentsPayload(boolean contactAccepted) {
        this.contactAccepted = contactAccepted;
    }
}
