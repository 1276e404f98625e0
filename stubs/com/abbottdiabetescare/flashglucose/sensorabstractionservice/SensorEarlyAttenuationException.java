// Stand-in for the sensor library (a device): not the real library, a plain replacement that lets
// the app run. It decodes the memory image of a sensor tag (see SensorTag) into sensors, readings
// and errors.
package com.abbottdiabetescare.flashglucose.sensorabstractionservice;

public class SensorEarlyAttenuationException extends SensorException {

    private final long timeToWaitInMilliseconds;

    public SensorEarlyAttenuationException(long timeToWaitInMilliseconds) {
        super("early signal attenuation");
        this.timeToWaitInMilliseconds = timeToWaitInMilliseconds;
    }

    /** How long the user should wait before scanning again. */
    public long getTimeToWaitInMilliseconds() {
        return timeToWaitInMilliseconds;
    }
}
