package unnamed

/**
 * A function that passes its argument, together with [owner],
 * on to the owner's class.
 */
class OwnerInvokingLambda(val owner: a22) : Function1<rg2, Any?> {
    /**
     * Calls a22.v with owner first and value second; the result passes through unchanged.
     */
    override fun invoke(value: rg2): Any? = a22.v(owner, value)
}
