package unnamed;

/** Names a field that an {@link AttributeSetter} puts a value under. */
public final class FieldDescriptor {
}
