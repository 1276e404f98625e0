package unnamed

import android.content.DialogInterface

/** A prompt's "not now" action: it only closes the prompt. */
class DismissClickListener : (DialogInterface, Int) -> Unit {
    override fun invoke(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
