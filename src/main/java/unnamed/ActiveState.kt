/*
 * A singleton NotCompleted state whose string form is "Active".
 */
package unnamed

object ActiveState : NotCompleted {

    override fun toString() = "Active"
}
