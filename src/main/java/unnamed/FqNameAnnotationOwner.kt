/*
 * Stands for an annotation owner known only by its fully qualified name: it carries no
 * annotations, its visit callbacks do nothing, and equality, hashing and text all derive from the
 * name alone.
 */
package unnamed

internal class FqNameAnnotationOwner(private val fqName: FqName) : ExpressionBase(), AnnotationOwner {

    override fun findAnnotation(fqName: FqName): SyncableState? = null

    override fun getAnnotations(): Collection<SyncableState> = emptyList()

    override fun getFqName(): FqName = fqName

    override fun visitEnd() {
    }

    override fun visitMembers() {
    }

    override fun visitSource(source: SourceVisitor) {
    }

    override fun toString(): String {
        val builder = StringBuilder()
        TextHelpers.appendClassPrefix(FqNameAnnotationOwner::class.java, builder, ": ")
        return builder.append(fqName).toString()
    }

    override fun equals(other: Any?): Boolean = other is FqNameAnnotationOwner && fqName == other.fqName

    override fun hashCode(): Int = fqName.hashCode()
}
