// Stand-in for the sensor library (a device): not the real library, a plain replacement that lets
// the app run. It decodes the memory image of a sensor tag (see SensorTag) into sensors, readings
// and errors.
package com.abbottdiabetescare.flashglucose.sensorabstractionservice;

import android.nfc.Tag;
import android.nfc.tech.NfcV;

import java.util.Arrays;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * The memory image of a sensor tag, as this stand-in reads it. A sensor tag is an NFC-V tag
 * (isSensorTag); its memory image is the tag identifier (Tag.getId()), 16 bytes:
 * <pre>
 *  0     family: 0x00 = plain sensor (serial starts "0"), 0x03 = streaming sensor (serial starts "3",
 *        BLE address = bytes 8-13); bit 0x80 set = not compatible (vitamin C variant); any other
 *        family = not compatible
 *  1     state: 1 new (not started), 2 running, 3 expired, 4 terminated, 5 removed,
 *        6 insertion failure, 7 temporary problem, 8 too hot, 9 too cold, 10 early attenuation;
 *        any other value = corrupt response
 *  2-3   minutes since the sensor started (big-endian), read for a running sensor that this app
 *        did not start itself
 *  4-5   glucose now, mg/dL (big-endian)
 *  6-7   glucose 15 minutes earlier, mg/dL (big-endian; 0 = unknown, no trend)
 *  8-13  identity: gives the serial number (family digit and 10 characters) and the BLE address
 *  14    minutes to wait (early attenuation state only)
 *  15    check byte: XOR of bytes 0-14; a mismatch is a corrupt response
 * </pre>
 * Fewer than 16 bytes, or no tag, is a transmission error.
 */
public final class SensorTag {
    public static final int LENGTH = 16;

    public static final int FAMILY_PLAIN = 0x00;
    public static final int FAMILY_STREAMING = 0x03;
    public static final int FAMILY_VITAMIN_C_FLAG = 0x80;

    public static final int STATE_NEW = 1;
    public static final int STATE_RUNNING = 2;
    public static final int STATE_EXPIRED = 3;
    public static final int STATE_TERMINATED = 4;
    public static final int STATE_REMOVED = 5;
    public static final int STATE_INSERTION_FAILURE = 6;
    public static final int STATE_TEMPORARY_PROBLEM = 7;
    public static final int STATE_TOO_HOT = 8;
    public static final int STATE_TOO_COLD = 9;
    public static final int STATE_EARLY_ATTENUATION = 10;

    /** Lowest and highest value the sensor reports; beyond them the reading carries an alarm. */
    public static final int LOWEST_VALUE = 40;
    public static final int HIGHEST_VALUE = 500;

    private static final String SERIAL_ALPHABET = "0123456789ACDEFGHJKLMNPQRTUVWXYZ";

    public final int family;
    public final int state;
    public final int ageMinutes;
    public final int glucose;
    public final int previousGlucose;
    public final byte[] identity;
    public final int waitMinutes;
    public final String serialNumber;

    private SensorTag(byte[] memory) {
        family = memory[0] & 0xff;
        state = memory[1] & 0xff;
        ageMinutes = word(memory, 2);
        glucose = word(memory, 4);
        previousGlucose = word(memory, 6);
        identity = Arrays.copyOfRange(memory, 8, 14);
        waitMinutes = memory[14] & 0xff;
        serialNumber = serialOf(family, identity);
    }

    /** The entry point for telling tags apart: a sensor tag is an NFC-V tag. */
    public static boolean isSensorTag(Tag tag) {
        return tag != null && NfcV.get(tag) != null;
    }

    /** Reads the memory image of the tag; see the class comment for the errors. */
    public static SensorTag read(Tag tag) {
        if (tag == null) {
            throw new SensorRfTransmissionErrorException("no tag");
        }
        return parse(tag.getId());
    }

    public static SensorTag parse(byte[] memory) {
        if (memory == null || memory.length < LENGTH) {
            throw new SensorRfTransmissionErrorException("incomplete sensor response");
        }
        int check = 0;
        for (int i = 0; i < LENGTH - 1; i++) {
            check ^= memory[i];
        }
        if ((check & 0xff) != (memory[LENGTH - 1] & 0xff)) {
            throw new SensorResponseCorruptException("check byte mismatch");
        }
        SensorTag data = new SensorTag(memory);
        if ((data.family & FAMILY_VITAMIN_C_FLAG) != 0) {
            throw new SensorNotCompatibleVitaminCException("sensor variant not supported");
        }
        if (data.family != FAMILY_PLAIN && data.family != FAMILY_STREAMING) {
            throw new SensorNotCompatibleException("unknown sensor family " + data.family);
        }
        if (data.state < STATE_NEW || data.state > STATE_EARLY_ATTENUATION) {
            throw new SensorResponseCorruptException("unknown sensor state " + data.state);
        }
        return data;
    }

    /** Builds a valid memory image (check byte included) from its fields. */
    public static byte[] memoryImage(int family, int state, int ageMinutes, int glucose, int previousGlucose,
            byte[] identity, int waitMinutes) {
        byte[] memory = new byte[LENGTH];
        memory[0] = (byte) family;
        memory[1] = (byte) state;
        putWord(memory, 2, ageMinutes);
        putWord(memory, 4, glucose);
        putWord(memory, 6, previousGlucose);
        System.arraycopy(identity, 0, memory, 8, Math.min(6, identity.length));
        memory[14] = (byte) waitMinutes;
        int check = 0;
        for (int i = 0; i < LENGTH - 1; i++) {
            check ^= memory[i];
        }
        memory[LENGTH - 1] = (byte) check;
        return memory;
    }

    public boolean isStreaming() {
        return family == FAMILY_STREAMING;
    }

    /** The BLE address a streaming sensor advertises; null for the others. */
    public byte[] bleAddress() {
        return isStreaming() ? identity.clone() : null;
    }

    /**
     * Throws the error that the tag's state stands for. New and running sensors pass; an expired
     * state passes only through the caller's own expiry check.
     */
    public void throwStateError() {
        switch (state) {
            case STATE_EXPIRED:
                throw new SensorExpiredException("sensor expired");
            case STATE_TERMINATED:
                throw new SensorTerminatedException("sensor terminated");
            case STATE_REMOVED:
                throw new SensorRemovedException("sensor removed");
            case STATE_INSERTION_FAILURE:
                throw new SensorInsertionFailureException("sensor insertion failure");
            case STATE_TEMPORARY_PROBLEM:
                throw new SensorTemporaryProblemException("sensor temporary problem");
            case STATE_TOO_HOT:
                throw new SensorTemperatureTooHighException("sensor too hot");
            case STATE_TOO_COLD:
                throw new SensorTemperatureTooLowException("sensor too cold");
            case STATE_EARLY_ATTENUATION:
                throw new SensorEarlyAttenuationException(waitMinutes * 60_000L);
            default:
        }
    }

    /** mg/dL per minute over the last 15 minutes; NaN when the earlier value is unknown. */
    public double rateOfChange() {
        return previousGlucose == 0 ? Double.NaN : (glucose - previousGlucose) / 15.0;
    }

    public static TrendArrow trendOf(double rate) {
        if (Double.isNaN(rate)) {
            return TrendArrow.NOT_DETERMINED;
        } else if (rate >= 2.0) {
            return TrendArrow.RISING_QUICKLY;
        } else if (rate >= 1.0) {
            return TrendArrow.RISING;
        } else if (rate > -1.0) {
            return TrendArrow.STABLE;
        } else if (rate > -2.0) {
            return TrendArrow.FALLING;
        }
        return TrendArrow.FALLING_QUICKLY;
    }

    public static Alarm alarmOf(double value) {
        if (value < LOWEST_VALUE) {
            return Alarm.LOW_GLUCOSE;
        } else if (value > HIGHEST_VALUE) {
            return Alarm.HIGH_GLUCOSE;
        }
        return Alarm.GLUCOSE_OK;
    }

    /** Actionable: the value lies within the sensor's range and the trend is known. */
    public boolean isActionable() {
        return alarmOf(glucose) == Alarm.GLUCOSE_OK && trendOf(rateOfChange()) != TrendArrow.NOT_DETERMINED;
    }

    /** The reading taken now from this tag, for the given sensor. */
    public RealTimeGlucose<DateTime> realTimeReading(Sensor<DateTime> sensor, DateTime now, int recordNumber) {
        return new RealTimeGlucose<>(sensor, recordNumber, now.withZone(DateTimeZone.UTC), now,
                now.getZone().toTimeZone(), glucose, isActionable(), trendOf(rateOfChange()));
    }

    /** The stored history value 15 minutes before now; null when the tag holds none. */
    public HistoricGlucose<DateTime> historicReading(Sensor<DateTime> sensor, DateTime now, int recordNumber) {
        if (previousGlucose == 0) {
            return null;
        }
        DateTime then = now.minusMinutes(15);
        return new HistoricGlucose<>(sensor, recordNumber, then.withZone(DateTimeZone.UTC), then,
                then.getZone().toTimeZone(), previousGlucose, alarmOf(previousGlucose) == Alarm.GLUCOSE_OK);
    }

    /** A sensor that started at the given time. */
    public <T> Sensor<T> sensorStartedAt(Date start, boolean streamingMode) {
        return new Sensor<>(serialNumber, bleAddress(), isStreaming(), isStreaming() && streamingMode, start);
    }

    /** The start time of a running sensor from the minutes it reports. */
    public Date reportedStart(Date now) {
        return new Date(now.getTime() - ageMinutes * 60_000L);
    }

    private static String serialOf(int family, byte[] identity) {
        long bits = 0;
        for (byte b : identity) {
            bits = (bits << 8) | (b & 0xff);
        }
        StringBuilder serial = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            serial.insert(0, SERIAL_ALPHABET.charAt((int) (bits & 31)));
            bits >>>= 5;
        }
        return (family == FAMILY_STREAMING ? "3" : "0") + serial;
    }

    private static int word(byte[] memory, int offset) {
        return ((memory[offset] & 0xff) << 8) | (memory[offset + 1] & 0xff);
    }

    private static void putWord(byte[] memory, int offset, int value) {
        memory[offset] = (byte) (value >> 8);
        memory[offset + 1] = (byte) value;
    }
}
