/*
 * Predicate that is true only for wrappers whose descriptor is an r44 with a j34 b_4().
 */
package unnamed

object DescriptorFilter : Function1<TypeWrapper, Boolean> {
    override fun invoke(wrapper: TypeWrapper): Boolean {
        val descriptor = wrapper.T0().a()
        return descriptor is r44 && descriptor.b_4() is j34
    }
}
