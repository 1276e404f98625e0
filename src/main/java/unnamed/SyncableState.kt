/*
 * Resettable, refreshable model node exposing a snapshot, items and config.
 */
package unnamed

interface SyncableState : ModelNode {
    fun reset()
    val snapshot: StateSnapshot
    val items: ArrayList<*>?
    val config: StateConfig
    fun refresh()
}
