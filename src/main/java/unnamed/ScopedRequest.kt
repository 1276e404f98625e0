/*
 * Each invocation builds a new default-kind scope for the owner's module, keyed by the scope spec
 * and module.
 */
package unnamed

internal class ScopedRequest(
    val owner: TypeScopeOwner,
    val scope: ScopeSpec
) : () -> Any? {
    override fun invoke(): Any? {
        val module = owner.context().module
        return ScopeBuilder.create(
            module,
            ScopeKind.DEFAULT,
            ScopeKey(scope, owner.context().module)
        ).build()
    }
}
