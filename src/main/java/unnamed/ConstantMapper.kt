package unnamed

import io.reactivex.functions.Function

/**
 * Maps an answer to whether it equals the constant. Kind 7: the date-of-birth check answers
 * whether the user is a minor; compared with TRUE it gives the minor flag.
 */
class ConstantMapper(private val kind: Int, private val constant: Any?) : Function<Any, Boolean> {
    override fun apply(answer: Any): Boolean = answer == constant
}
