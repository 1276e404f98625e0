package unnamed;

import android.content.Context;

import com.freestylelibre.app.es.R;

/**
 * The unit glucose values are shown in. Values are kept in mg/dL and converted for display.
 */
public enum GlucoseUnit {
    MG_PER_DECILITER(1.0, R.string.unit_mg_per_deciliter),
    MMOL_PER_LITER(18.0182, R.string.unit_mmol_per_liter);

    /** mg/dL in one unit of this kind. */
    public final double mgPerUnit;
    public final int labelRes;

    GlucoseUnit(double mgPerUnit, int labelRes) {
        this.mgPerUnit = mgPerUnit;
        this.labelRes = labelRes;
    }

    /**
     * A mg/dL value in this unit; with decimals given it is rounded to that many decimal places,
     * with null it is left as computed.
     */
    public double convertFromMgPerDeciliter(double mgPerDeciliter, Integer decimals) {
        double value = mgPerDeciliter / mgPerUnit;
        if (decimals == null) {
            return value;
        }
        double scale = Math.pow(10, decimals);
        return Math.round(value * scale) / scale;
    }

    /** The unit's label, e.g. "mg/dL". */
    public String unitLabel(Context context) {
        return context.getString(labelRes);
    }
}
