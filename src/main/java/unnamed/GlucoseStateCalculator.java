package unnamed;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spanned;
import android.text.SpannedString;

import com.abbottdiabetescare.flashglucose.sensorabstractionservice.SensorGlucose;
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.TrendArrow;
import com.freestylelibre.app.es.R;

import java.util.Locale;

import org.joda.time.DateTime;

/**
 * Works out how a glucose reading is to be shown: its level against the measurable range and its
 * text in the user's unit.
 */
public final class GlucoseStateCalculator {

    private GlucoseStateCalculator() {
    }

    /**
     * A reading with the unit and trend to show it with. It travels in intents (the glucose
     * alarm work), hence Parcelable.
     */
    public static final class GlucoseInformation implements Parcelable {
        public final SensorGlucose<DateTime> sensorGlucose;
        public GlucoseUnit glucoseUnit;
        public final TrendArrow trendArrow;

        public GlucoseInformation(SensorGlucose<DateTime> sensorGlucose, GlucoseUnit glucoseUnit, TrendArrow trendArrow) {
            this.sensorGlucose = sensorGlucose;
            this.glucoseUnit = glucoseUnit;
            this.trendArrow = trendArrow;
        }

        @SuppressWarnings("unchecked")
        GlucoseInformation(Parcel in) {
            this.sensorGlucose = (SensorGlucose<DateTime>) in.readParcelable(SensorGlucose.class.getClassLoader());
            this.glucoseUnit = GlucoseUnit.values()[in.readInt()];
            this.trendArrow = TrendArrow.values()[in.readInt()];
        }

        /** Shows the reading in this unit from now on. */
        public void applyUnits(GlucoseUnit unit) {
            if (unit != null) {
                this.glucoseUnit = unit;
            }
        }

        public GlucoseLevel glucoseLevel() {
            return GlucoseLevel.of(sensorGlucose.getGlucoseValue());
        }

        /** "LO" or "HI" out of the measurable range, else the value in the unit (70 or 3.9). */
        public Spanned levelText(Context context, GlucoseLevel level) {
            switch (level) {
                case BELOW_RANGE:
                    return new SpannedString(context.getString(R.string.glucose_level_lo));
                case ABOVE_RANGE:
                    return new SpannedString(context.getString(R.string.glucose_level_hi));
                default:
                    return new SpannedString(formatValue(sensorGlucose.getGlucoseValue(), glucoseUnit));
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(sensorGlucose, flags);
            dest.writeInt(glucoseUnit.ordinal());
            dest.writeInt(trendArrow.ordinal());
        }

        @Override
        public String toString() {
            return "GlucoseInformation{" + sensorGlucose + ", " + glucoseUnit + ", " + trendArrow + "}";
        }

        public static final Creator<GlucoseInformation> CREATOR = new Creator<GlucoseInformation>() {
            @Override
            public GlucoseInformation createFromParcel(Parcel in) {
                return new GlucoseInformation(in);
            }

            @Override
            public GlucoseInformation[] newArray(int size) {
                return new GlucoseInformation[size];
            }
        };
    }

    /** A mg/dL value in a unit: whole numbers for mg/dL, one decimal for mmol/L. */
    public static String formatValue(double mgPerDeciliter, GlucoseUnit unit) {
        if (unit == GlucoseUnit.MG_PER_DECILITER) {
            return String.format(Locale.getDefault(), "%d", Math.round(mgPerDeciliter));
        }
        return String.format(Locale.getDefault(), "%.1f", unit.convertFromMgPerDeciliter(mgPerDeciliter, null));
    }
}
