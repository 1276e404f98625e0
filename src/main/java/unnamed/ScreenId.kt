package unnamed

/** The main screens, as ContentActivity names them. */
enum class ScreenId {
    HOME_ACTIVITY,
    LOGBOOK_LIST_ACTIVITY,
    INSULIN_PEN_BENEFITS_ACTIVITY,
    INSULIN_PEN_LIST_ACTIVITY
}
