package unnamed;

import io.reactivex.subjects.BehaviorSubject;

/**
 * Passes reminder updates on to whoever watches them: the stream replays the latest update to a
 * new watcher.
 */
public class ReminderNotifier<T> {
    public final BehaviorSubject<T> updates = BehaviorSubject.create();

    public void accept(T update) {
        updates.onNext(update);
    }
}
