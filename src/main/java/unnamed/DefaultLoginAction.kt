package unnamed

import unnamed.ActivationException.ActivationErrorType

/**
 * The login action used when the typed e-mail address or password is not valid, or the network
 * is unreachable: nothing is sent and the login fails. The error handler shows the reason (an
 * unreachable network takes precedence over the invalid-credentials message).
 */
class DefaultLoginAction() : suspend () -> Boolean {
    /** With the continuation argument that the callers pass (always null). */
    constructor(continuation: kotlin.coroutines.Continuation<*>?) : this()

    override suspend fun invoke(): Boolean {
        throw ActivationException(ActivationErrorType.NS_INVALID_USER)
    }
}
