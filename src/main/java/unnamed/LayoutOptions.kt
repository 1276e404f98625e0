/*
 * Immutable layout flags with optional parent, fallback and next links. Fallback and next default
 * to the parent.
 */
package unnamed

class LayoutOptions(val visible: Boolean = true,
                    val enabled: Boolean = true,
                    val selected: Boolean = false,
                    val expanded: Boolean = false,
                    val locked: Boolean = false,
                    val parent: LayoutOptions? = null,
                    val animated: Boolean = true,
                    val fallback: LayoutOptions? = parent,
                    val next: LayoutOptions? = parent,
                    val pinned: Boolean = false) {

    companion object {
        /**
         * DEFAULT is hidden and disabled. Its parent is an all-defaults instance, which also
         * becomes its fallback and next.
         */
        val DEFAULT = LayoutOptions(parent = LayoutOptions(), visible = false, enabled = false)
    }

}
