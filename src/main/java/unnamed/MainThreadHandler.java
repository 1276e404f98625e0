/*
 * Plain Handler bound to the Looper passed in. It adds no behavior of its own.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

public final class MainThreadHandler extends Handler {

  public MainThreadHandler(Looper looper) {
    super(looper);
  }
}
