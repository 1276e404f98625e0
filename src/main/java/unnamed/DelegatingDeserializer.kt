/*
 * Exposes an hs3 as a gs3 by delegating all members to it, and also implements zw0.
 */
package unnamed

class DelegatingDeserializer<T>(private val delegate: hs3<T>) : gs3<T> by delegate, zw0
