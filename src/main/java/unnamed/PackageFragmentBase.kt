/*
 * Package fragment base whose concrete subclasses must supply a class data source.
 */
package unnamed

abstract class PackageFragmentBase(fqName: QualifiedName, storageManager: StorageProvider, module: ModuleInfo) :
        PackageFragmentImpl(module, fqName) {
    abstract val classDataSource: ClassDataSource
}
