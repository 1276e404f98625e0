/*
 * Exposes declarationDescriptor through u34; b() and d() also require it to be an ei0, and e()
 * always returns true.
 */
package unnamed

class TypeAliasConstructor(private val declarationDescriptor: x1): u34 {
    override fun a(): s00 = declarationDescriptor
    override fun b(): Collection<yz1> =
        (declarationDescriptor as ei0).m0().T0().b()

    override fun d(): List<r44> = (declarationDescriptor as ei0).K
    override fun n(): fz1 = xg0.e(declarationDescriptor)
    override fun toString(): String = "[typealias ${declarationDescriptor.getName().i()}]"

    override fun e(): Boolean = true
}
