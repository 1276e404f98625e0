/*
 * A one-argument function that ignores its receiver and always returns null.
 */
package unnamed

object NullResultLambda: Function1<Any, Any?> {
    override fun invoke(receiver: Any): Any? {
        return null
    }
}
