package unnamed

/** A callable member of a class: the declaration it was copied from and the ones it overrides. */
interface CallableMember {
    val original: CallableMember
    val overridden: Collection<CallableMember>

    // For TokenProvider.isBuiltinOverride: the member's name, the fully qualified name of
    // the class or package declaring it, and its value parameters.
    val name: Name
    val ownerName: QualifiedName
    fun valueParameters(): List<Name>
    fun overriddenDescriptors(): Collection<CallableMember> = overridden
}
