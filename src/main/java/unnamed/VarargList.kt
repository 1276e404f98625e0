package unnamed

import kotlin.jvm.internal.Lambda

/**
 * A function that returns the held array as a list.
 */
class VarargList public constructor(@JvmField public val packageName: Array<Any?>) : Lambda<Any?>(0), () -> Any? {

    /**
     * Takes no arguments; every call lists the same held array.
     */
    override fun invoke(): Any? =
        packageName.asList()
}
