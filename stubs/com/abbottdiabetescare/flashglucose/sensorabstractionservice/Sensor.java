// Stand-in for the sensor library (a device): not the real library, a plain replacement that lets
// the app run. It decodes the memory image of a sensor tag (see SensorTag) into sensors, readings
// and errors.
package com.abbottdiabetescare.flashglucose.sensorabstractionservice;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.Date;

/**
 * One sensor as the library knows it: its serial number, its BLE address (streaming sensors only),
 * when it started, when its warm-up ends and when it expires. Two sensors are equal when their
 * serial numbers are.
 */
public class Sensor<T> implements Parcelable {
    /** Warm-up after the start, during which no reading is given. */
    public static final long WARMUP_MILLIS = 60L * 60L * 1000L;
    /** Wear time from the start. */
    public static final long LIFETIME_MILLIS = 14L * 24L * 60L * 60L * 1000L;

    private final String serialNumber;
    private final byte[] bleAddress;
    private final boolean streamingAvailable;
    private final boolean operatingInStreamingMode;
    private final Date startTime;
    private boolean endedEarly;
    private Date endTime;

    public Sensor(String serialNumber, byte[] bleAddress, boolean streamingAvailable,
            boolean operatingInStreamingMode, Date startTime) {
        this.serialNumber = serialNumber;
        this.bleAddress = bleAddress;
        this.streamingAvailable = streamingAvailable;
        this.operatingInStreamingMode = operatingInStreamingMode;
        this.startTime = startTime;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public byte[] getBleAddress() {
        return bleAddress;
    }

    public boolean getStreamingAvailable() {
        return streamingAvailable;
    }

    public boolean isOperatingInStreamingMode() {
        return operatingInStreamingMode;
    }

    public Date getStartTime() {
        return startTime;
    }

    public Date getWarmupEndTime() {
        return new Date(startTime.getTime() + WARMUP_MILLIS);
    }

    /** The end of the wear time, or the time the sensor ended, if it ended before that. */
    public Date getExpireTime() {
        Date expiry = new Date(startTime.getTime() + LIFETIME_MILLIS);
        return endTime != null && endTime.before(expiry) ? endTime : expiry;
    }

    /** Records that the sensor reported its end at the given time; early for an error end. */
    public void end(Date when, boolean early) {
        if (endTime == null || when.before(endTime)) {
            endTime = when;
        }
        endedEarly |= early;
    }

    /** True once the sensor reported an error that ended it before its expiry time. */
    public boolean getEndedEarly() {
        return endedEarly;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Sensor && serialNumber.equals(((Sensor<?>) other).serialNumber);
    }

    @Override
    public int hashCode() {
        return serialNumber.hashCode();
    }

    @Override
    public String toString() {
        return "Sensor(" + serialNumber + ", ble=" + (bleAddress == null ? "none" : Arrays.toString(bleAddress))
                + ", started " + startTime + ")";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(serialNumber);
        dest.writeByteArray(bleAddress);
        dest.writeInt(streamingAvailable ? 1 : 0);
        dest.writeInt(operatingInStreamingMode ? 1 : 0);
        dest.writeLong(startTime.getTime());
        dest.writeInt(endedEarly ? 1 : 0);
        dest.writeLong(endTime == null ? -1L : endTime.getTime());
    }

    public static final Creator<Sensor<?>> CREATOR = new Creator<Sensor<?>>() {
        @Override
        public Sensor<?> createFromParcel(Parcel in) {
            Sensor<?> sensor = new Sensor<>(in.readString(), in.createByteArray(), in.readInt() == 1,
                    in.readInt() == 1, new Date(in.readLong()));
            sensor.endedEarly = in.readInt() == 1;
            long end = in.readLong();
            sensor.endTime = end < 0 ? null : new Date(end);
            return sensor;
        }

        @Override
        public Sensor<?>[] newArray(int size) {
            return new Sensor<?>[size];
        }
    };
}
