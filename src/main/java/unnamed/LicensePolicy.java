package unnamed;

import com.google.android.vending.licensing.Policy;
import com.google.android.vending.licensing.ResponseData;

/**
 * The app's licence policy: access is allowed only while the last answer of the licence server
 * was LICENSED. Nothing is cached across runs.
 */
public final class LicensePolicy implements Policy {
    public int lastResponse = Policy.RETRY;

    @Override
    public void processServerResponse(int response, ResponseData rawData) {
        lastResponse = response;
    }

    @Override
    public boolean allowAccess() {
        return lastResponse == Policy.LICENSED;
    }
}
