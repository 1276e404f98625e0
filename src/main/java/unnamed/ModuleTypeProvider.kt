/*
 * Callable that returns module.z0(as3.f).p() again each time it is invoked.
 */
package unnamed

class ModuleTypeProvider (
        module: lf2
) :Function0<Any> {
    val module: if2 = module

    override fun invoke(): Any {
        val type = module.z0(as3.f)
        return type.p()
    }
}
