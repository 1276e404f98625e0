package unnamed

import com.abbottdiabetescare.flashglucose.sensorabstractionservice.TimeOsFunctions
import org.joda.time.DateTime

/** The library clock's current time as a joda DateTime in the default zone. */
fun TimeOsFunctions.now(): DateTime = DateTime(currentTime.time)
