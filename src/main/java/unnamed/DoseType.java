package unnamed;

import com.freestylelibre.app.es.R;

/**
 * What a pen dose was for: an injection or a prime (a shot into the air before injecting).
 * The order is the order of the dose type spinner: position 1 is the prime.
 */
public enum DoseType {
    INJECTION(R.string.doseTypeInjection),
    PRIME(R.string.doseTypePrime);

    public final int labelRes;

    DoseType(int labelRes) {
        this.labelRes = labelRes;
    }
}
