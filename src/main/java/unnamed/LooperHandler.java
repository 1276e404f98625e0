/*
 * Handler whose messages and posted tasks run on the thread of the Looper passed in.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

public final class LooperHandler extends Handler {

  public LooperHandler(Looper looper) {
    super(looper);
  }
}
