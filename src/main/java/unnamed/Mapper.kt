/*
 * Turns one value of type E into any result, possibly null.
 */
package unnamed

interface Mapper<E> {
    fun map(value: E): Any?
}
