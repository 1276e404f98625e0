/*
 * Holds everything needed to create an AlertDialog later: host activity, texts, icon, custom view
 * and show/dismiss listeners. buildAlertDialog hands the holder to DialogUtils only while the
 * activity is alive. dismiss closes the stored dialog and drops the reference. Equality and
 * hashing cover every field, listeners and the live AlertDialog included.
 */
package unnamed

import android.app.Activity
import android.app.AlertDialog
import android.view.View

class GenericDialog {
    var activity: Activity?
    var title: String?
    var message: String?
    var iconId: Int
    var customView: View?
    var alertDialog: AlertDialog? = null
    var onShowListener: ((AlertDialog) -> Unit)?
    var onDismissListener: ((AlertDialog) -> Unit)?

    constructor(
        activity: Activity?,
        title: String?,
        message: String?,
        iconId: Int,
        view: View?,
        onShowListener: ((AlertDialog) -> Unit)?,
        onDismissListener: ((AlertDialog) -> Unit)?
    ) {
        this.activity = activity
        this.title = title
        this.message = message
        this.iconId = iconId
        this.customView = view
        this.onShowListener = onShowListener
        this.onDismissListener = onDismissListener
    }

    override fun toString(): String {
        return "Generic(activity=" + activity + ", title=" + title + ", message=" + message + ", iconId=" + iconId + ", customView=" + customView + ", alertDialog=" + alertDialog + ", onShowListener=" + onShowListener + ", onDismissListener=" + onDismissListener + ')'
    }

    /**
     * Every field is a mutable var, so the hash changes whenever a field is reassigned, for
     * example when alertDialog is set or cleared.
     */
    override fun hashCode(): Int {
        var result: Int = activity?.hashCode() ?: 0
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (message?.hashCode() ?: 0)
        result = 31 * result + iconId
        result = 31 * result + (customView?.hashCode() ?: 0)
        result = 31 * result + (alertDialog?.hashCode() ?: 0)
        result = 31 * result + (onShowListener?.hashCode() ?: 0)
        result = 31 * result + (onDismissListener?.hashCode() ?: 0)
        return result
    }

    /**
     * Listeners are usually lambdas or listener objects, so two holders are equal only when they
     * share the same listener instances.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GenericDialog) return false

        if (activity != other.activity) return false
        if (title != other.title) return false
        if (message != other.message) return false
        if (iconId != other.iconId) return false
        if (customView != other.customView) return false
        if (alertDialog != other.alertDialog) return false
        if (onShowListener != other.onShowListener) return false
        if (onDismissListener != other.onDismissListener) return false

        return true
    }

    fun dismiss() {
        alertDialog?.dismiss()
        alertDialog = null
    }

    /** Creates the AlertDialog and shows it (show and build are the same). */
    fun show(): AlertDialog? = buildAlertDialog()

    fun build(): AlertDialog? = buildAlertDialog()

    /** buildAlertDialog under the name the click handlers call. */
    fun b(): AlertDialog? = buildAlertDialog()

    /**
     * Returns null when there is no host, or the host is finishing or destroyed, so no dialog is
     * created for a window that is going away.
     */
    fun buildAlertDialog(): AlertDialog? {
        val host = activity
        return if (host != null && !host.isFinishing && !host.isDestroyed) {
            DialogUtils.createDialog(this)
        } else {
            null
        }
    }
}
