/*
 * Contract for objects whose next() yields another Chainable or null.
 */
package unnamed

abstract interface Chainable {
    fun next(): Chainable?
}
