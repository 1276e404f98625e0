package unnamed

open class RootScope(parent: ParentScope?) : ScopeNode(true) {

    init {
        // This must stay above topmost, because initializers run in order and topmost reads
        // parentHandle during construction.
        attachTo(parent)
    }

    // True when any scope up the parent chain is topmost.
    override val topmost: Boolean = run {
        var scope = (parentHandle as? ChildScopeHandle)?.ownerScope()
        while (scope != null) {
            if (scope.topmost) return@run true
            scope = (scope.parentHandle as? ChildScopeHandle)?.ownerScope()
        }
        false
    }

    override val completed = true
}
