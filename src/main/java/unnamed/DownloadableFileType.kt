package unnamed

/** The labeling documents the app downloads and shows; documentName is their name in the index. */
enum class DownloadableFileType(val documentName: String) {
    INSULIN_PEN_USER_GUIDE("insulin_pen_user_guide"),
    PRODUCT_INSERT("product_insert"),
    QUICK_RESOURCE_GUIDE("quick_reference_guide"),
    QUICK_START_GUIDE("quick_start_guide"),
    SAFETY_INFORMATION("safety_information"),
}
