// Stand-in for the sensor library (a device): not the real library, a plain replacement that lets
// the app run. It decodes the memory image of a sensor tag (see SensorTag) into sensors, readings
// and errors.
package com.abbottdiabetescare.flashglucose.sensorabstractionservice;

/** Direction of the glucose change, worked out from the rate of change (see SensorTag). */
public enum TrendArrow {
    NOT_DETERMINED, FALLING_QUICKLY, FALLING, STABLE, RISING, RISING_QUICKLY
}
