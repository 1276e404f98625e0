package unnamed

import java.security.SecureRandom

/** Hands out new instances of the service it was set up with. */
class ServiceRegistry(private val factory: InstanceFactory) {

    /** Makes one new instance per call. */
    fun interface InstanceFactory {
        fun newInstance(): Any?
    }

    fun provider(): InstanceFactory = factory

    companion object {
        /** The registry shared by the app: each instance is a new SecureRandom. */
        @JvmField
        val shared = ServiceRegistry { SecureRandom() }
    }
}
