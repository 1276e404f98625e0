package com.torvodor.app.insulinpens.models

import android.content.Context
import androidx.annotation.StringRes
import com.freestylelibre.app.es.R
import com.torvodor.app.database.pas.PenDoseEntity
import kotlinx.serialization.Serializable

/**
 * A kind of insulin: [nameRes] its name, [code] the code doses keep (PenDoseEntity.INSULIN_*).
 */
@Serializable
data class InsulinType(@StringRes val nameRes: Int, val code: Int) : java.io.Serializable {

    fun getDisplayName(context: Context?): String? = context?.getString(nameRes)

    /** The kinds of insulin a pen can be set up with. */
    class Catalog(val types: List<InsulinType>) {
        companion object {
            @JvmStatic
            fun load(context: Context?): Catalog = Catalog(
                listOf(
                    InsulinType(R.string.rapidActingInsulin, PenDoseEntity.INSULIN_RAPID_ACTING),
                    InsulinType(R.string.longActingInsulin, PenDoseEntity.INSULIN_LONG_ACTING)
                )
            )
        }
    }

    companion object {
        /** The type named by the string resource; an unknown name (R.string.blank) is the unknown type. */
        @JvmStatic
        fun fromResId(context: Context?, @StringRes resId: Int): InsulinType =
            Catalog.load(context).types.firstOrNull { it.nameRes == resId }
                ?: InsulinType(resId, PenDoseEntity.INSULIN_UNKNOWN)

        /** fromResId under the name the pen settings list calls. */
        @JvmStatic
        fun fromResource(context: Context?, @StringRes resId: Int): InsulinType = fromResId(context, resId)

        /** The type of the code doses keep; null for the unknown code. */
        @JvmStatic
        fun fromCode(code: Int): InsulinType? = Catalog.load(null).types.firstOrNull { it.code == code }
    }
}

