/*
 * Holds the state of one alarm menu entry: its name resource, on/off status, texts, sensor
 * compatibility and previous sound choice. It is Parcelable, so it can travel in Intents or
 * Bundles. writeToParcel and CREATOR.createFromParcel must handle the fields in the same order and
 * with the same types, so adding or reordering a field means changing both.
 */
package unnamed

import android.content.Context
import android.os.Parcel
import android.os.Parcelable

data class AlarmMenuItemViewModel(
    /**
     * The string resource for the menu name
     */
    @JvmField var menuName: Int,

    /**
     * The alarm status
     */
    @JvmField var alarmStatus: Boolean,

    /**
     * The state of the viewmodel
     */
    var stateText: String?,

    var menuGlucoseAlarm: String?,

    /**
     * Whether the sensor is compatible or not.
     */
    var isSensorCompatible: Boolean,

    /**
     * The title of the selected sound.
     */
    var sound: String?,

    /**
     * The previous [menuGlucoseAlarm].
     */
    var previousGlucoseAlarm: String?,

    /**
     * The previous sound index.
     */
    @JvmField var previousSoundIndex: Int,

    /**
     * The previous [sound].
     */
    @JvmField var previousSound: String?
) : Parcelable {

    /**
     * Returns an empty string when no context is given; otherwise it looks up menuName as a string
     * resource.
     */
    fun resolveMenuName(context: Context?): String {
        return context?.getString(menuName) ?: ""
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(menuName)
        // Booleans are written as ints: true becomes 1, and reading treats any nonzero value as
        // true.
        dest.writeInt(if (alarmStatus) 1 else 0)
        dest.writeString(stateText)
        dest.writeString(menuGlucoseAlarm)
        dest.writeInt(if (isSensorCompatible) 1 else 0)
        dest.writeString(sound)
        dest.writeString(previousGlucoseAlarm)
        dest.writeInt(previousSoundIndex)
        dest.writeString(previousSound)
    }

    companion object CREATOR : Parcelable.Creator<AlarmMenuItemViewModel> {
        override fun createFromParcel(source: Parcel): AlarmMenuItemViewModel {
            with(source) {
                return AlarmMenuItemViewModel(
                    menuName = readInt(),
                    alarmStatus = readInt() != 0,
                    stateText = readString(),
                    menuGlucoseAlarm = readString(),
                    isSensorCompatible = readInt() != 0,
                    sound = readString(),
                    previousGlucoseAlarm = readString(),
                    previousSoundIndex = readInt(),
                    previousSound = readString()
                )
            }
        }

        /**
         * Required by the Parcelable contract; returns an array of size nulls for the platform to
         * fill.
         */
        override fun newArray(size: Int): Array<AlarmMenuItemViewModel?> {
            return arrayOfNulls(size)
        }
    }
}
