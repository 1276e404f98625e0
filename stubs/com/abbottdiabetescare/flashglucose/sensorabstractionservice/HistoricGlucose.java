// Stand-in for the sensor library (a device): not the real library, a plain replacement that lets
// the app run. It decodes the memory image of a sensor tag (see SensorTag) into sensors, readings
// and errors.
package com.abbottdiabetescare.flashglucose.sensorabstractionservice;

import android.os.Parcel;

import java.util.TimeZone;

/** A stored reading of the sensor history (one every 15 minutes); it has no trend. */
public class HistoricGlucose<T> extends SensorGlucose<T> {
    public HistoricGlucose(Sensor<T> sensor, int recordNumber, T timestampUTC, T timestampLocal,
            TimeZone timeZone, double glucoseValue, boolean actionable) {
        super(sensor, recordNumber, timestampUTC, timestampLocal, timeZone, glucoseValue, actionable,
                TrendArrow.NOT_DETERMINED);
    }

    protected HistoricGlucose(Parcel in) {
        super(in);
    }

    public static final Creator<HistoricGlucose<?>> CREATOR = new Creator<HistoricGlucose<?>>() {
        @Override
        public HistoricGlucose<?> createFromParcel(Parcel in) {
            return new HistoricGlucose<>(in);
        }

        @Override
        public HistoricGlucose<?>[] newArray(int size) {
            return new HistoricGlucose<?>[size];
        }
    };
}
