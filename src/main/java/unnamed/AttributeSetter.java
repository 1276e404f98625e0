/*
 * Attribute setter interface keyed by FieldDescriptor. Every method returns an AttributeSetter,
 * which allows chained calls.
 */
package unnamed;

public interface AttributeSetter {
  AttributeSetter put(FieldDescriptor key, Object attributeValue);

  AttributeSetter putLong(FieldDescriptor key, long value);

  AttributeSetter putBoolean(FieldDescriptor key, boolean value);

  AttributeSetter putInt(FieldDescriptor key, int value);
}
