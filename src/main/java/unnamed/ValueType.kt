/*
 * Model type marker for values; it adds no members.
 */
package unnamed

interface ValueType : ModelType
