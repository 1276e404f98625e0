package unnamed

/*
 * The values of the small rule-script evaluator used by TokenProvider.invokeObjectMethod:
 * values, callable values, scopes, call targets and the context that evaluates arguments.
 */

/** A script value. Its text form is what string conversion gives (null reads as "null"). */
open class JsValue(val value: Any?) {
    open fun stringValue(): String = value.toString()

    override fun toString(): String = stringValue()

    companion object {
        @JvmField
        val TRUE = JsValue(true)

        @JvmField
        val FALSE = JsValue(false)
    }
}

/** A value that can be called with arguments. */
abstract class JsCallable(val name: String) : JsValue(name) {
    abstract fun call(context: JsValueContext, args: List<JsValue>): JsValue
}

/** A call of a function by name on an object. */
class JsCallTarget(val name: String)

/** The members of a script object, by name. */
interface JsScope {
    fun has(name: String): Boolean
    fun lookup(name: String): JsValue?
}

/** Evaluates a value (an argument expression) to its final value. */
interface JsValueContext {
    fun evaluate(value: JsValue): JsValue
}

object ArgumentValidator {
    /** Throws IllegalArgumentException unless exactly count arguments were passed. */
    @JvmStatic
    fun requireArgumentCount(function: String, count: Int, args: List<*>) {
        if (args.size != count) {
            throw IllegalArgumentException(String.format("%s expects %d argument(s), got %d", function, count, args.size))
        }
    }
}
