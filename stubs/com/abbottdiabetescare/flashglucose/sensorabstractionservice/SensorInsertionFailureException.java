// Stand-in for the sensor library (a device): not the real library, a plain replacement that lets
// the app run. It decodes the memory image of a sensor tag (see SensorTag) into sensors, readings
// and errors.
package com.abbottdiabetescare.flashglucose.sensorabstractionservice;

public class SensorInsertionFailureException extends SensorException {

    public SensorInsertionFailureException(String message) {
        super(message);
    }
}
