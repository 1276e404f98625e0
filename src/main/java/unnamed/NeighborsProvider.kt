/*
 * Gives graph search a callable member's overridden members, read from its original member when
 * useParentFirst is set, or nothing for null.
 */
package unnamed

class NeighborsProvider<N>(val useParentFirst: Boolean) : GraphSearch.GraphNeighbors {
    override fun getNeighbors(current: Any?): Iterable<*> {
        var member = current as CallableMember?
        if (useParentFirst) {
            member = member?.original
        }
        return member?.overridden ?: emptyList<Any>()
    }
}
