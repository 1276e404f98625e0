/*
 * Each call builds a new BuiltInsPackageFragment from the owner's built-ins module, the stored
 * storage manager and owner-based settings.
 */
package unnamed

class BuiltInsLazyProvider(val owner: BuiltInsOwner, storage: StorageManagerImpl): Lambda(0), Function0<Any> {
    val storage: StorageManager = storage

    public override fun invoke(): Any {
        val builtInsModule = owner.getBuiltInsModule()
        return BuiltInsPackageFragment(
            builtInsModule,
            storage,
            BuiltInsSettings(owner)
        )
    }
}
