package unnamed;

/** Work run once a background task has finished; it gets the finished task. */
public interface TaskRunner {
    Object deleteFileTask(BackgroundTask task);
}
