/*
 * Collects errors from concurrent sources in one atomic slot and hands the result to an observer
 * at most once. addThrowable folds each new error into a CompositeException with the one already
 * held. drain swaps in a terminal marker and reports completion or the collected error; after
 * that, further errors go to the global RxJava handler.
 */
package unnamed;

import io.reactivex.Observer;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.internal.util.ExceptionHelper;
import io.reactivex.plugins.RxJavaPlugins;
import java.util.concurrent.atomic.AtomicReference;

@SuppressWarnings("serial")
public final class ErrorHolder extends AtomicReference<Throwable> {

  // Adds the error unless the holder is already terminated; otherwise reports it and returns false.
  public boolean addThrowable(Throwable error) {
    Throwable terminated = ExceptionHelper.TERMINATED;
    while (true) {
      Throwable err = get();
      if (err == terminated) {
        break;
      }
      Throwable n;
      if (err == null) {
        n = error;
      } else {
        n = new CompositeException(err, error);
      }
      boolean updated;
      // The swap is retried only while the slot still holds err; if another thread changed it, the
      // outer loop rebuilds n from the new value.
      while (true) {
        if (compareAndSet(err, n)) {
          updated = true;
          break;
        }
        if (get() != err) {
          updated = false;
          break;
        }
      }
      if (updated) {
        return true;
      }
    }
    RxJavaPlugins.onError(error);
    return false;
  }

  public void drain(Observer<?> t) {
    Throwable terminated = ExceptionHelper.TERMINATED;
    Throwable t1 = this.get();
    if (t1 != terminated) {
      t1 = this.getAndSet(terminated);
    }
    // null means no error was added, and the terminal marker means an earlier drain already
    // reported, so nothing is sent.
    if (t1 == null) {
      t.onComplete();
    } else if (t1 != terminated) {
      t.onError(t1);
    }
  }
}
