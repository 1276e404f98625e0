/*
 * Subclass of m whose override of p passes the force-show-icon flag to the superclass first and
 * then to its z field.
 */
package unnamed;

import android.content.Context;

import androidx.appcompat.view.menu.h;
import androidx.appcompat.view.menu.m;

public final class OverflowMenuPopup extends m {

  public OverflowMenuPopup(Context context, ni2 adapter, h menu) {
    super(context, adapter, menu);
  }

  @Override
  public final void p(boolean forceShowIcon) {
    super.p(forceShowIcon);
    this.z.p(forceShowIcon);
  }
}
