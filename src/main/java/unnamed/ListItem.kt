package unnamed

/** A row of a list; Empty is a blank row, which filterNonEmptyItems drops. */
interface ListItem {
    object Empty : ListItem
}

/** The rows kept after filtering. */
class ItemList<T> : ArrayList<T>()
