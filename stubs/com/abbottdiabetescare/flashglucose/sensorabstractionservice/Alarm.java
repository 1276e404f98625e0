// Stand-in for the sensor library (a device): not the real library, a plain replacement that lets
// the app run. It decodes the memory image of a sensor tag (see SensorTag) into sensors, readings
// and errors.
package com.abbottdiabetescare.flashglucose.sensorabstractionservice;

/** Out-of-range condition of a real-time reading: below or above the sensor's reporting range. */
public enum Alarm {
    NOT_DETERMINED, LOW_GLUCOSE, GLUCOSE_OK, HIGH_GLUCOSE,
    // The library's warnings of a reading heading out of range (the scan result's label
    // shows them); this stand-in's alarmOf does not raise them.
    PROJECTED_LOW_GLUCOSE, PROJECTED_HIGH_GLUCOSE
}
