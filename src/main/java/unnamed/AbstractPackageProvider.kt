/*
 * Supplies package fragments by package name, building each one at most once through a memoized
 * function from the storage manager. Fragment lookups read that cache. The existence check reuses
 * a finished cached value, or else builds a fragment straight from the class data stream without
 * storing it.
 */
package unnamed

public abstract class AbstractPackageProvider(private val storageManager: StorageManager,
                                       private val classDataFinder: ClassDataFinder,
                                       protected val components: DeserializationComponents) : PackageProvider {

    lateinit var packageComponents: PackageComponents

    /**
     * The memoized function is cast in doesPackageExist, so the storage manager must hand back a
     * LockBasedStorageManager.MemoizedFunction.
     */
    private val cache = storageManager.createMemoizedFunction(PackageFragmentFactory(this))

    override fun getPackageFragments(packageFqName: FqName): List<PackageFragment> {
        return listOfNotNull(cache(packageFqName))
    }

    override fun doesPackageExist(packageFqName: FqName): Boolean {
        // A value already held by the cache is reused; otherwise the package is read directly from its stream.
        val cached = (cache as LockBasedStorageManager.MemoizedFunction<*, *>).cache[packageFqName]
        // A package whose entry is still COMPUTING is not requested again here; it is built from
        // its stream instead.
        val header = if (cached != null && cached != LockBasedStorageManager.ComputationState.COMPUTING) {
            cache(packageFqName)
        } else {
            val stream = classDataFinder.findStream(packageFqName)
            if (stream != null) {
                DeserializedPackageFragments.create(packageFqName, storageManager, components, stream, false)
            } else {
                null
            }
        }
        return header != null
    }

    override fun addPackageFragments(packageFqName: FqName, result: ArrayList<PackageFragment>) {
        cache(packageFqName)?.let { result.add(it) }
    }

    /**
     * Always empty, whatever the name or filter.
     */
    override fun getSubPackagesOf(packageFqName: FqName, nameFilter: (Name) -> Boolean): Collection<FqName> {
        return listOf()
    }
}
