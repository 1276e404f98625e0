/*
 * Holds three Android resource ids: an image, a title and a message.
 */
package unnamed

internal data class BenefitsInfoItem(
    val imageResId: Int,
    val titleResId: Int,
    val messageResId: Int
)
