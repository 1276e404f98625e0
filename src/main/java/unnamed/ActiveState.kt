package unnamed

/**
 * One shared instance whose toString is always "Active".
 */
object ActiveState : yk2 {

    override fun toString() = "Active"
}
