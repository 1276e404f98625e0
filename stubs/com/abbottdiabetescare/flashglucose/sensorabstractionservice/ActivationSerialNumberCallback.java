// Stand-in for the sensor library (a device): not the real library, a plain replacement that lets
// the app run. It decodes the memory image of a sensor tag (see SensorTag) into sensors, readings
// and errors.
package com.abbottdiabetescare.flashglucose.sensorabstractionservice;

/** Told the serial number of a sensor as soon as an activation of it begins. */
public interface ActivationSerialNumberCallback {
    void onActivationSerialNumber(String serialNumber);
}
