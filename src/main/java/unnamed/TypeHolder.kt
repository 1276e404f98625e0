/*
 * Empty generic class with type parameter T and no members.
 */
package unnamed

class TypeHolder<T>
