/*
 * Picks a retry delay per transport context from a map of constraint configs and a clock.
 * computeBackoff reads the context's config, grows a delay from its initial delay and the try
 * count, and clamps the result between the consumed time and the config's maximum.
 */
package unnamed;

import com.google.auto.value.AutoValue;

import java.util.Map;
import java.util.Set;

@AutoValue
public abstract class BackoffPolicy {

  public abstract Map<y03, JobConstraintConfig> getConfigs();

  public abstract f10 getClock();

  // Grows the delay with base 3 per try, scaled by a factor of at least 1, and caps it at the maximum delay.
  public long computeBackoff(y03 transportContext, long availableDurationMillis, int triesSoFar) {
    // Given duration minus the current clock reading; it is the lower bound applied before the
    // cap.
    long consumedDurationMillis = availableDurationMillis - getClock().a();
    JobConstraintConfig jobConstraintConfig = getConfigs().get(transportContext);

    long initialDelay = jobConstraintConfig.getInitialDelay();
    long base = initialDelay > 1 ? initialDelay : 2; // setting minimum value of base to 2

    double percentageOverhead = 10000;
    // On the first try the log argument is 0, the factor comes out not positive and the max below
    // yields 1. With initialDelay 1000 and triesSoFar 2 it is log 10000 / log 1000, about 1.33,
    // giving a delay near 4000.
    double minScaleFactor = Math.log(percentageOverhead) / Math.log(base * (triesSoFar - 1));
    double jitterScaleFactor = Math.max(1, minScaleFactor);

    long nextBaseDelay = (long) (
        Math.pow(3, triesSoFar - 1) * initialDelay * jitterScaleFactor);

    // The maximum delay wins even over a larger consumed time.
    return Math.min(
        Math.max(nextBaseDelay, consumedDurationMillis),
        jobConstraintConfig.getMaxDelay());
  }

  @AutoValue
  public abstract static class JobConstraintConfig {

    public abstract Set<JobConstraint> getRequirements();

    public abstract long getInitialDelay();

    public abstract long getMaxDelay();

    @AutoValue.Builder
    public abstract static class Builder {

    }
  }

  public enum JobConstraint {
    NETWORK_UNMETERED,
    DEVICE_IDLE,
    DEVICE_CHARGING
  }
}
