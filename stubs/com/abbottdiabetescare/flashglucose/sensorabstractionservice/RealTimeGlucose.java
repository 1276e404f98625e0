// Stand-in for the sensor library (a device): not the real library, a plain replacement that lets
// the app run. It decodes the memory image of a sensor tag (see SensorTag) into sensors, readings
// and errors.
package com.abbottdiabetescare.flashglucose.sensorabstractionservice;

import android.os.Parcel;

import java.util.TimeZone;

/** The reading taken at the moment of a scan or a streamed value; it carries the range alarm. */
public class RealTimeGlucose<T> extends SensorGlucose<T> {
    public RealTimeGlucose(Sensor<T> sensor, int recordNumber, T timestampUTC, T timestampLocal,
            TimeZone timeZone, double glucoseValue, boolean actionable, TrendArrow trendArrow) {
        super(sensor, recordNumber, timestampUTC, timestampLocal, timeZone, glucoseValue, actionable, trendArrow);
    }

    protected RealTimeGlucose(Parcel in) {
        super(in);
    }

    /** Whether the value lies beyond the sensor's range (see SensorTag). */
    public Alarm getAlarm() {
        return SensorTag.alarmOf(getGlucoseValue());
    }

    public static final Creator<RealTimeGlucose<?>> CREATOR = new Creator<RealTimeGlucose<?>>() {
        @Override
        public RealTimeGlucose<?> createFromParcel(Parcel in) {
            return new RealTimeGlucose<>(in);
        }

        @Override
        public RealTimeGlucose<?>[] newArray(int size) {
            return new RealTimeGlucose<?>[size];
        }
    };
}
