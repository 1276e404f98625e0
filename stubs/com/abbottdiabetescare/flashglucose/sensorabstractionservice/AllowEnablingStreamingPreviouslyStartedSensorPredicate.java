// Stand-in for the sensor library (a device): not the real library, a plain replacement that lets
// the app run. It decodes the memory image of a sensor tag (see SensorTag) into sensors, readings
// and errors.
package com.abbottdiabetescare.flashglucose.sensorabstractionservice;

/** Asked when joining a sensor started elsewhere: true turns on streaming for it. */
public interface AllowEnablingStreamingPreviouslyStartedSensorPredicate {
    boolean test(String serialNumber);
}
