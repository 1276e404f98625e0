package unnamed;

/**
 * Puts the uploads of the event store back on the schedule: every destination with events still
 * waiting is scheduled again (DispatchAdapter.get runs it inside the store's critical section).
 */
public final class TransportsMover {
    /** Schedules the upload of one destination's events. */
    public interface UploadScheduler {
        void schedule(EventContext context, int attemptNumber);
    }

    public final EventDatabase eventStore;
    public final UploadScheduler scheduler;

    public TransportsMover(EventDatabase eventStore, UploadScheduler scheduler) {
        this.eventStore = eventStore;
        this.scheduler = scheduler;
    }
}
