/*
 * Maps an Identifier to the class of that name in the built-ins package of the module that
 * DescriptorFilters supplies, found through that package's member scope. A missing name raises
 * AssertionError with the full qualified name, and so does a classifier that is not a ClassEntry;
 * no null is ever returned.
 */
package unnamed;

public final class BuiltInClassResolver implements Mapper {
    public final DescriptorFilters builtIns;

    public BuiltInClassResolver(DescriptorFilters builtIns) {
        this.builtIns = builtIns;
    }

    @Override
    public final Object map(final Object o) {
        final Identifier obj = (Identifier) o;
        final ModuleRoot module = this.builtIns.getModule();
        final QualifiedName packageName = BuiltInPackages.BUILT_INS_PACKAGE;
        final ClassifierEntry classifier = module.getPackage(packageName).getMemberScope().getClassifier(obj, LookupSource.FROM_BUILTINS);
        if (classifier == null) {
            throw new AssertionError(StringBuilders.startWith("Built-in class ").append(packageName.child(obj)).append(" is not found").toString());
        }
        if (classifier instanceof ClassEntry) {
            return (ClassEntry) classifier;
        }
        throw new AssertionError("Must be a class descriptor " + obj + ", but was " + classifier);
    }
}
