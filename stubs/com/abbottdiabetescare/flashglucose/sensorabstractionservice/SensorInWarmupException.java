// Stand-in for the sensor library (a device): not the real library, a plain replacement that lets
// the app run. It decodes the memory image of a sensor tag (see SensorTag) into sensors, readings
// and errors.
package com.abbottdiabetescare.flashglucose.sensorabstractionservice;

public class SensorInWarmupException extends SensorException {

    private final Sensor<?> sensor;

    public SensorInWarmupException(Sensor<?> sensor) {
        super("sensor in warm-up");
        this.sensor = sensor;
    }

    /** The sensor that is still warming up. */
    public Sensor<?> getSensor() {
        return sensor;
    }
}
