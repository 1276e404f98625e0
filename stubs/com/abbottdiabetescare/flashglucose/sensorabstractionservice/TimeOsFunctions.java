// Stand-in for the sensor library (a device): not the real library, a plain replacement that lets
// the app run. It decodes the memory image of a sensor tag (see SensorTag) into sensors, readings
// and errors.
package com.abbottdiabetescare.flashglucose.sensorabstractionservice;

import java.util.Date;
import java.util.TimeZone;

/** The clock the library reads. Subclass it to give another time. */
public class TimeOsFunctions {
    public Date getCurrentTime() {
        return new Date(System.currentTimeMillis());
    }

    /** The time zone the clock's times are read in: the phone's. */
    public TimeZone getTimeZone() {
        return TimeZone.getDefault();
    }
}
