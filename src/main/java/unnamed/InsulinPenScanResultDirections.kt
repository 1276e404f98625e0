/*
 * Builds the navigation action from the pen scan result screen to the pen colour selection screen.
 * The companion factory wraps the scan results and the chosen pen, both nullable, in a private
 * NavDirections object with a fixed action id. Its argument getter builds a fresh Bundle on each
 * read, storing each value as Parcelable or Serializable according to its declared class. equals,
 * hashCode and toString all use both fields.
 */
package unnamed

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.freestylelibre.app.es.R
import com.freestylelibre.penabstractionservice.nfc.results.PenScanResults
import com.torvodor.app.insulinpens.models.PenInfo
import java.io.Serializable

public class InsulinPenScanResultDirections private constructor() {
  public companion object {
    /**
     * Neither parameter has a default, so callers must pass both, even when a value is only null.
     */
    public fun actionInsulinPenScanResultFragmentToInsulinPenColorSelectionFragment(
      penScanResults: PenScanResults?,
      selectedPen: PenInfo?,
    ): NavDirections = ActionInsulinPenScanResultFragmentToInsulinPenColorSelectionFragment(penScanResults, selectedPen)
  }

  private class ActionInsulinPenScanResultFragmentToInsulinPenColorSelectionFragment(
    public val penScanResults: PenScanResults?,
    public val selectedPen: PenInfo?,
  ) : NavDirections {
    override val actionId: Int = R.id.action_insulinPenScanResultFragment_to_insulinPenColorSelectionFragment

    override val arguments: Bundle
      @Suppress("CAST_NEVER_SUCCEEDS")
      get() {
        val result = Bundle()
        // The branch depends on the class, not the value, so null is still stored under the key. A
        // class that is neither Parcelable nor Serializable makes every read of arguments throw.
        if (Parcelable::class.java.isAssignableFrom(PenScanResults::class.java)) {
          result.putParcelable("penScanResults", this.penScanResults as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(PenScanResults::class.java)) {
          result.putSerializable("penScanResults", this.penScanResults as Serializable?)
        } else {
          throw UnsupportedOperationException(PenScanResults::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }

        if (Parcelable::class.java.isAssignableFrom(PenInfo::class.java)) {
          result.putParcelable("selectedPen", this.selectedPen as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(PenInfo::class.java)) {
          result.putSerializable("selectedPen", this.selectedPen as Serializable?)
        } else {
          throw UnsupportedOperationException(PenInfo::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }

        return result
      }

    /**
     * Two actions are equal when both fields are equal, with null matching null.
     */
    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other == null || other !is ActionInsulinPenScanResultFragmentToInsulinPenColorSelectionFragment) return false
      if (penScanResults != other.penScanResults) return false
      if (selectedPen != other.selectedPen) return false
      return true
    }

    /**
     * Null fields count as 0. With both fields null the hash is 31*0+0 = 0; with only selectedPen
     * present and hashing to 5, it is 5.
     */
    override fun hashCode(): Int {
      var result = penScanResults?.hashCode() ?: 0
      result = 31 * result + (selectedPen?.hashCode() ?: 0)
      return result
    }

    override fun toString(): String = "ActionInsulinPenScanResultFragmentToInsulinPenColorSelectionFragment(" +
        "penScanResults=$penScanResults" +
        ", selectedPen=$selectedPen" +
        ")"
  }
}
