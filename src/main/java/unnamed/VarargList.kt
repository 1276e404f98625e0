package unnamed

/**
 * A [DismissCallback] that returns the held array as a list.
 */
class VarargList public constructor(@JvmField public val packageName: Array<Any?>) : FunctionBase(0), DismissCallback {

    /**
     * Takes no arguments; every call lists the same held array.
     */
    override fun invoke(): Any? =
        CoroutineUtils.asList(packageName)
}
