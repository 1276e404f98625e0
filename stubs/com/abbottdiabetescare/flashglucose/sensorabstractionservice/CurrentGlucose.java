// Stand-in for the sensor library (a device): not the real library, a plain replacement that lets
// the app run. It decodes the memory image of a sensor tag (see SensorTag) into sensors, readings
// and errors.
package com.abbottdiabetescare.flashglucose.sensorabstractionservice;

import android.os.Parcel;

import java.util.TimeZone;

/** The reading shown as the current value of a scan. */
public class CurrentGlucose<T> extends SensorGlucose<T> {
    public CurrentGlucose(Sensor<T> sensor, int recordNumber, T timestampUTC, T timestampLocal,
            TimeZone timeZone, double glucoseValue, boolean actionable, TrendArrow trendArrow) {
        super(sensor, recordNumber, timestampUTC, timestampLocal, timeZone, glucoseValue, actionable, trendArrow);
    }

    protected CurrentGlucose(Parcel in) {
        super(in);
    }

    public static final Creator<CurrentGlucose<?>> CREATOR = new Creator<CurrentGlucose<?>>() {
        @Override
        public CurrentGlucose<?> createFromParcel(Parcel in) {
            return new CurrentGlucose<>(in);
        }

        @Override
        public CurrentGlucose<?>[] newArray(int size) {
            return new CurrentGlucose<?>[size];
        }
    };
}
