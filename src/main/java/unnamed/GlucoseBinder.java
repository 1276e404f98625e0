package unnamed;

import android.widget.TextView;

import com.abbottdiabetescare.flashglucose.sensorabstractionservice.SensorGlucose;

import java.util.concurrent.Callable;

import io.reactivex.Observable;

/**
 * Shows a scan result's reading in a value and a units text view, in the unit the user chose.
 * bind() gives a stream that, when subscribed, writes the reading the source holds then ("--" when
 * there is none) and passes on the text written, value and unit together.
 */
public final class GlucoseBinder {
    private final GlucoseSettings settings;
    private final Callable<? extends SensorGlucose<?>> source;

    public GlucoseBinder(GlucoseSettings settings, Callable<? extends SensorGlucose<?>> source) {
        this.settings = settings;
        this.source = source;
    }

    public Observable<String> bind(TextView valueView, TextView unitsView) {
        return Observable.fromCallable(() -> {
            SensorGlucose<?> reading = source.call();
            GlucoseUnit unit = settings.getUnit();
            String value;
            if (reading == null) {
                value = "--";
            } else if (unit == GlucoseUnit.MG_PER_DECILITER) {
                value = String.valueOf(Math.round(reading.getGlucoseValue()));
            } else {
                value = String.format("%.1f", unit.convertFromMgPerDeciliter(reading.getGlucoseValue(), 1));
            }
            String unitLabel = unit.unitLabel(valueView.getContext());
            valueView.setText(value);
            unitsView.setText(unitLabel);
            return value + " " + unitLabel;
        });
    }
}
