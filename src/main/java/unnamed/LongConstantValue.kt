/*
 * Long constant whose type comes from the module's LONG lookup; a null lookup throws
 * IllegalStateException.
 */
package unnamed

class LongConstantValue(
        value: Long
) : lk1<Long>(value) {

    override fun a(module: if2): yz1 {
        var type: yz1? = module.n().t(v03.LONG)
        if (type == null) {
            throw IllegalStateException()
        }
        return type
    }

    override fun toString()= "$a_4.toLong()"
}
