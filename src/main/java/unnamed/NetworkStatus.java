package unnamed;

/** Whether the phone has a network connection the app can reach its services over. */
public enum NetworkStatus {
    NETWORK_REACHABLE,
    NETWORK_UNREACHABLE;

    public static NetworkStatus of(boolean connected) {
        return connected ? NETWORK_REACHABLE : NETWORK_UNREACHABLE;
    }
}
