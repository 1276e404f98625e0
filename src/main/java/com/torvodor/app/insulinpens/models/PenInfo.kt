package com.torvodor.app.insulinpens.models

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.freestylelibre.app.es.R
import kotlinx.serialization.Serializable

/**
 * A pen model the user picked in the set-up wizard: [model] is the model the pen reports
 * (PenModel's name), [series] the name of the model shown, [color] the colour picked (null until
 * picked).
 */
@Serializable
data class PenInfo(
    val model: String,
    val series: String,
    val color: PenColor? = null
) : Pen, java.io.Serializable {

    /** The pen models the app can set up, with the colours each comes in. */
    enum class PenModel(@StringRes val nameRes: Int, @DrawableRes val imageRes: Int, val colors: List<PenColor>) {
        PEN_6(R.string.novo_insulinPenSelection_novoPen6, R.drawable.ic_insulin_pen_6,
            listOf(PenColor.BLUE, PenColor.SILVER)),
        PEN_5(R.string.novo_insulinPenSelection_novoPenEchoPlus, R.drawable.ic_insulin_pen_5,
            listOf(PenColor.BLUE, PenColor.RED));

        fun toPenInfo(context: Context): PenInfo = PenInfo(name, context.getString(nameRes))

        companion object {
            /** The model of the given name (as pens report it); null for an unknown one. */
            @JvmStatic
            fun fromModel(model: String?): PenModel? = entries.firstOrNull { it.name == model }
        }
    }

    fun penModel(): PenModel? = PenModel.fromModel(model)

    override fun getDisplayName(context: Context?): String? = series

    override fun getPenImage(context: Context?): Drawable? {
        val model = penModel() ?: return null
        return context?.let { ContextCompat.getDrawable(it, model.imageRes) }
    }
}
