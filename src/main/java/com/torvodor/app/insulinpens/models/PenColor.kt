package com.torvodor.app.insulinpens.models

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import com.freestylelibre.app.es.R
import kotlinx.serialization.Serializable

/** The colours pens come in: the name shown and the colour of the swatch. */
@Serializable
enum class PenColor(@StringRes val nameRes: Int, @ColorRes val colorRes: Int) : Parcelable {
    BLUE(R.string.novo_insulinPenSelection_color_blue, R.color.pen_color_blue),
    RED(R.string.novo_insulinPenSelection_color_red, R.color.pen_color_red),
    SILVER(R.string.novo_insulinPenSelection_color_silver, R.color.pen_color_silver);

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PenColor> = object : Parcelable.Creator<PenColor> {
            override fun createFromParcel(source: Parcel): PenColor = valueOf(source.readString()!!)
            override fun newArray(size: Int): Array<PenColor?> = arrayOfNulls(size)
        }

        /** The colour a pen reports (its constant name); null for one this app does not know. */
        @JvmStatic
        fun fromPenColor(color: String?): PenColor? = entries.firstOrNull { it.name == color }
    }
}
