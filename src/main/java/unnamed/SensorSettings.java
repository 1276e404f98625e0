package unnamed;

import java.io.Serializable;

/**
 * The account's sensor settings as last received from the account service, kept in preferences;
 * the repository clears them when a different user signs in.
 */
public final class SensorSettings implements Serializable {
    public String settings;
}
