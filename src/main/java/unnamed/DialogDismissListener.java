package unnamed;

import android.content.DialogInterface;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Dialog button actions that only close the dialog.
 */
public final class DialogDismissListener {
    /** Closes the dialog and does nothing else. */
    public static final Function2<DialogInterface, Integer, Unit> NO_OP = (dialog, which) -> {
        dialog.dismiss();
        return Unit.INSTANCE;
    };

    private DialogDismissListener() {
    }
}
