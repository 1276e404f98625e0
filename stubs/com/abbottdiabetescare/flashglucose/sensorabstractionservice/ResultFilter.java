// Stand-in for the sensor library (a device): not the real library, a plain replacement that lets
// the app run. It decodes the memory image of a sensor tag (see SensorTag) into sensors, readings
// and errors.
package com.abbottdiabetescare.flashglucose.sensorabstractionservice;

/** Which sensors' readings a query returns: only the selected sensor's, or every sensor's. */
public enum ResultFilter {
    ONLY_SELECTED, ALL
}
