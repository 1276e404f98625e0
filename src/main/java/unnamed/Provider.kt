/*
 * Interface for a callable that returns one value of type R through get().
 */
package unnamed

interface Provider<R> : kotlin.Function<R> {
    fun get(): R
}
