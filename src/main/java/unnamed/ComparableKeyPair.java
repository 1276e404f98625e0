/*
 * Gives method-handle references an ordering, equality and hash built from the handle type and the
 * member reference. Both are read through a cast to MethodHandleReferenceImpl, so every instance
 * must be one.
 */
package unnamed;

public abstract class ComparableKeyPair extends BaseReference implements MethodHandleReference {
    @Override
    public final int compareTo(MethodHandleReference other) {
        int ic = Ints.compare(((MethodHandleReferenceImpl) this).getMethodHandleType(), other.getMethodHandleType());

        if (ic != 0) {
            return ic;
        }

        // When handle types are equal, field members sort before method members. Two fields, or
        // two methods, compare by their own ordering.
        BaseReference reference = ((MethodHandleReferenceImpl) this).getMemberReference();
        if (reference instanceof FieldReference) {
            if (other.getMemberReference() instanceof FieldReference) {
                return ((FieldReference) reference).compareTo((FieldReference) other.getMemberReference());
            }
            return -1;
        } else {
            // A member that is not a field is cast to MethodReference, so it must be one.
            if ((!(other.getMemberReference() instanceof MethodReference))) {
                return 1;
            }
            return ((MethodReference) reference).compareTo((MethodReference) other.getMemberReference());
        }
    }

    @Override
    public final boolean equals(Object other) {
        if (other == null || !(other instanceof MethodHandleReference)) return false;
        MethodHandleReference reference = (MethodHandleReference) other;
        return ((MethodHandleReferenceImpl) this).getMethodHandleType() == reference.getMethodHandleType()
                && ((MethodHandleReferenceImpl) this).getMemberReference().equals(reference.getMemberReference());
    }

    @Override
    public final int hashCode() {
        // Combines the parts as type * 31 + member hash. For example, type 2 with member hash 10
        // gives 72.
        return ((MethodHandleReferenceImpl) this).getMethodHandleType() * 0x1f
                + ((MethodHandleReferenceImpl) this).getMemberReference().hashCode();
    }
}
