/*
 * Builds the navigation action from the about-settings screen to the agreement screen. The
 * companion's factory takes optional pen scan results, pen, insulin type and brand, plus three
 * flags, and returns a private NavDirections object that exposes a fixed action id and an argument
 * Bundle. The Bundle getter stores each object as Parcelable or Serializable, whichever its
 * declared class implements, and stores the flags as booleans. Equality, hashing and toString
 * cover all seven fields, so two actions built with the same arguments match.
 */
package unnamed

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.freestylelibre.app.es.R
import com.freestylelibre.penabstractionservice.nfc.results.PenScanResults
import com.torvodor.app.insulinpens.models.InsulinBrand
import com.torvodor.app.insulinpens.models.InsulinType
import com.torvodor.app.insulinpens.models.PenInfo
import java.io.Serializable

public class IPSettingAboutDirections private constructor() {
  public companion object {
    /**
     * Callers pass only what they have: the four objects default to null, settingsAboutDataPrivacy
     * and shouldDisplayHomeButton default to true, and isNovoConsent defaults to false.
     */
    public fun actionIPSettingAboutFragmentToIPAgreementFragment(
      penScanResults: PenScanResults? = null,
      selectedPen: PenInfo? = null,
      insulinType: InsulinType? = null,
      insulinBrand: InsulinBrand? = null,
      settingsAboutDataPrivacy: Boolean = true,
      isNovoConsent: Boolean = false,
      shouldDisplayHomeButton: Boolean = true,
    ): NavDirections = ActionIPSettingAboutFragmentToIPAgreementFragment(penScanResults, selectedPen,
        insulinType, insulinBrand, settingsAboutDataPrivacy, isNovoConsent, shouldDisplayHomeButton)
  }

  private class ActionIPSettingAboutFragmentToIPAgreementFragment(
    public val penScanResults: PenScanResults?,
    public val selectedPen: PenInfo?,
    public val insulinType: InsulinType?,
    public val insulinBrand: InsulinBrand?,
    public val settingsAboutDataPrivacy: Boolean,
    public val isNovoConsent: Boolean,
    public val shouldDisplayHomeButton: Boolean,
  ) : NavDirections {
    /**
     * The same id for every instance; it names the action that leads to the agreement fragment.
     */
    override val actionId: Int = R.id.action_IPSettingAboutFragment_to_IPAgreementFragment

    /**
     * A new Bundle is built on each read, so changing a returned Bundle does not change this
     * object or later reads.
     */
    override val arguments: Bundle
      @Suppress("CAST_NEVER_SUCCEEDS")
      get() {
        val result = Bundle()
        // The branch depends on the declared class, not the value, so a null penScanResults is
        // still stored under its key. Parcelable is tried first, so a class implementing both goes
        // in as Parcelable. A class implementing neither makes every read of arguments throw.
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

        if (Parcelable::class.java.isAssignableFrom(InsulinType::class.java)) {
          result.putParcelable("insulinType", this.insulinType as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(InsulinType::class.java)) {
          result.putSerializable("insulinType", this.insulinType as Serializable?)
        } else {
          throw UnsupportedOperationException(InsulinType::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }

        if (Parcelable::class.java.isAssignableFrom(InsulinBrand::class.java)) {
          result.putParcelable("insulinBrand", this.insulinBrand as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(InsulinBrand::class.java)) {
          result.putSerializable("insulinBrand", this.insulinBrand as Serializable?)
        } else {
          throw UnsupportedOperationException(InsulinBrand::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }

        // The flags are stored as plain booleans under their property names, which the receiving
        // side must use as keys.
        result.putBoolean("settingsAboutDataPrivacy", this.settingsAboutDataPrivacy)
        result.putBoolean("isNovoConsent", this.isNovoConsent)
        result.putBoolean("shouldDisplayHomeButton", this.shouldDisplayHomeButton)
        return result
      }

    /**
     * Checks every field in turn and stops at the first mismatch; object fields use equals, so
     * null matches null.
     */
    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other == null || other !is ActionIPSettingAboutFragmentToIPAgreementFragment) return false
      if (penScanResults != other.penScanResults) return false
      if (selectedPen != other.selectedPen) return false
      if (insulinType != other.insulinType) return false
      if (insulinBrand != other.insulinBrand) return false
      if (settingsAboutDataPrivacy != other.settingsAboutDataPrivacy) return false
      if (isNovoConsent != other.isNovoConsent) return false
      if (shouldDisplayHomeButton != other.shouldDisplayHomeButton) return false
      return true
    }

    /**
     * Uses a 31-based hash in which null counts 0 and booleans count 1 or 0. With all objects null
     * and the flags true, false, true, the result goes 0, 0, 0, 0, then 1, 31 and 962.
     */
    override fun hashCode(): Int {
      var result = penScanResults?.hashCode() ?: 0
      result = 31 * result + (selectedPen?.hashCode() ?: 0)
      result = 31 * result + (insulinType?.hashCode() ?: 0)
      result = 31 * result + (insulinBrand?.hashCode() ?: 0)
      result = 31 * result + (if (settingsAboutDataPrivacy) 1 else 0)
      result = 31 * result + (if (isNovoConsent) 1 else 0)
      result = 31 * result + (if (shouldDisplayHomeButton) 1 else 0)
      return result
    }

    /**
     * Prints every field by name, with null values shown as null.
     */
    override fun toString(): String = "ActionIPSettingAboutFragmentToIPAgreementFragment(" +
        "penScanResults=$penScanResults" +
        ", selectedPen=$selectedPen" +
        ", insulinType=$insulinType" +
        ", insulinBrand=$insulinBrand" +
        ", settingsAboutDataPrivacy=$settingsAboutDataPrivacy" +
        ", isNovoConsent=$isNovoConsent" +
        ", shouldDisplayHomeButton=$shouldDisplayHomeButton" +
        ")"
  }
}
