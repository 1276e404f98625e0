// Stand-in for the pen libraries (a device; not served by any registry): what a pen tells about
// itself, plus the insulin the user set for it.
package com.freestylelibre.penabstractionservice.nfc.results

import kotlinx.serialization.Serializable

/**
 * A pen: [uniqueId] is the pen's system id (unique per pen), [model] its model name, [name] the
 * name the user knows it by (null until set), [color] the colour of the pen, [serialNumber],
 * [firmwareVersion] and [hardwareVersion] as the pen reports them. [insulinType] and [brand] are
 * the insulin set up for the pen (null for a pen the app does not know yet).
 */
@Serializable
data class PenData(
    val uniqueId: Long,
    val manufacturer: String?,
    val model: String?,
    var name: String?,
    var color: String?,
    val serialNumber: String,
    val firmwareVersion: String?,
    val hardwareVersion: String?
) : java.io.Serializable {
    var insulinType: String? = null
    var brand: String? = null

    /** The insulin (brand, type) and the pen (name, model) under the names the results sheet reads. */
    val insulinName: String? get() = brand
    val insulinTypeName: String? get() = insulinType
    val penName: String? get() = name
    val penBrand: String? get() = model
}
