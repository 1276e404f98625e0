/*
 * Annotation descriptor for the target name whose argument map is computed lazily through the
 * storage manager. An array or enum first argument is mapped to target values under
 * TARGET_ARGUMENT_NAME, and any other argument gives an empty map.
 */
package unnamed

class LazyAnnotationDescriptor(
    annotation: SyncableState,
    c: ResolverContext
) : AnnotationDescriptorBase(c, annotation, BuiltInNames.FqNames.target) {
    override val allValueArguments: Map<Name, ConstantValue<*>> by c.storageManager.createLazyValue {
        val constant = when (val argument = firstArgument) {
            is ArrayAnnotationArgument -> AnnotationTargetMapper.mapTargetArguments(argument.elements)
            is EnumAnnotationArgument -> AnnotationTargetMapper.mapTargetArguments(listOf(argument))
            else -> null
        }
        if (constant == null) mapOf()
        else mapOf(AnnotationMapper.TARGET_ARGUMENT_NAME to constant)
    }
}
