package testsupport;

import com.abbottdiabetescare.flashglucose.sensorabstractionservice.TimeOsFunctions;

import java.util.Date;

/** A clock for the sensor library and the screens that reads the phone's time moved by offset; tests move it on. */
public final class ShiftedClock extends TimeOsFunctions {
    public long offset;

    @Override
    public Date getCurrentTime() {
        return new Date(System.currentTimeMillis() + offset);
    }
}
