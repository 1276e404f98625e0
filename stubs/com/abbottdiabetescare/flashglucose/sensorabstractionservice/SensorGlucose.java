// Stand-in for the sensor library (a device): not the real library, a plain replacement that lets
// the app run. It decodes the memory image of a sensor tag (see SensorTag) into sensors, readings
// and errors.
package com.abbottdiabetescare.flashglucose.sensorabstractionservice;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * A glucose reading of a sensor, in mg/dL, with its time in UTC and in the zone it was taken in.
 * The time type T is the app's (joda DateTime); parcels carry it as DateTime. A reading is
 * actionable when its value is within the sensor's range and its trend is known.
 */
public abstract class SensorGlucose<T> implements Parcelable {
    private final Sensor<T> sensor;
    private final int recordNumber;
    private final T timestampUTC;
    private final T timestampLocal;
    private final TimeZone timeZone;
    private final double glucoseValue;
    private final boolean actionable;
    private final TrendArrow trendArrow;

    protected SensorGlucose(Sensor<T> sensor, int recordNumber, T timestampUTC, T timestampLocal,
            TimeZone timeZone, double glucoseValue, boolean actionable, TrendArrow trendArrow) {
        this.sensor = sensor;
        this.recordNumber = recordNumber;
        this.timestampUTC = timestampUTC;
        this.timestampLocal = timestampLocal;
        this.timeZone = timeZone;
        this.glucoseValue = glucoseValue;
        this.actionable = actionable;
        this.trendArrow = trendArrow;
    }

    @SuppressWarnings("unchecked")
    protected SensorGlucose(Parcel in) {
        this.sensor = (Sensor<T>) Sensor.CREATOR.createFromParcel(in);
        this.recordNumber = in.readInt();
        long millis = in.readLong();
        this.timeZone = TimeZone.getTimeZone(in.readString());
        this.timestampUTC = (T) new DateTime(millis, DateTimeZone.UTC);
        this.timestampLocal = (T) new DateTime(millis, DateTimeZone.forTimeZone(timeZone));
        this.glucoseValue = in.readDouble();
        this.actionable = in.readInt() == 1;
        this.trendArrow = TrendArrow.values()[in.readInt()];
    }

    public Sensor<T> getSensor() {
        return sensor;
    }

    /** Number of the reading within its sensor's records. */
    public int getRecordNumber() {
        return recordNumber;
    }

    public T getTimestampUTC() {
        return timestampUTC;
    }

    public T getTimestampLocal() {
        return timestampLocal;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    public double getGlucoseValue() {
        return glucoseValue;
    }

    public boolean isActionable() {
        return actionable;
    }

    public TrendArrow getTrendArrow() {
        return trendArrow;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        sensor.writeToParcel(dest, flags);
        dest.writeInt(recordNumber);
        dest.writeLong(((DateTime) timestampUTC).getMillis());
        dest.writeString(timeZone.getID());
        dest.writeDouble(glucoseValue);
        dest.writeInt(actionable ? 1 : 0);
        dest.writeInt(trendArrow.ordinal());
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + sensor.getSerialNumber() + " #" + recordNumber + " "
                + timestampLocal + " " + glucoseValue + " mg/dL " + trendArrow + ")";
    }
}
