package unnamed

/**
 * Holds three resource ids: image, title and message.
 */
internal data class BenefitsInfoItem(
    val imageId: Int,
    val titleId: Int,
    val messageId: Int
)
