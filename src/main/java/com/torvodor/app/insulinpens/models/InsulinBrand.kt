package com.torvodor.app.insulinpens.models

import android.content.Context
import com.freestylelibre.app.es.R
import kotlinx.serialization.Serializable

/** An insulin product: [name] and [brandName] as shown, [id] its key in the catalog. */
@Serializable
data class InsulinBrand(val name: String, val brandName: String, val id: String) : java.io.Serializable {
    companion object {
        /** The insulins of a kind (from the arrays insulin_brand_ids_* / insulin_brand_names_*). */
        @JvmStatic
        fun forType(context: Context, type: InsulinType?): List<InsulinBrand> {
            val (idsRes, namesRes) = when (type?.nameRes) {
                R.string.longActingInsulin -> R.array.insulin_brand_ids_long to R.array.insulin_brand_names_long
                else -> R.array.insulin_brand_ids_rapid to R.array.insulin_brand_names_rapid
            }
            val ids = context.resources.getStringArray(idsRes)
            val names = context.resources.getStringArray(namesRes)
            return ids.indices.map { InsulinBrand(names[it], names[it], ids[it]) }
        }
    }
}
