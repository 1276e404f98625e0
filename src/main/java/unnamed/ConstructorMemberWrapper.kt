/*
 * Wraps a reflected constructor and exposes its type parameters and value parameters. h() lines up
 * generic parameter types with their annotation arrays, after removing the outer instance
 * parameter of inner classes, and passes both with the varargs flag to U.
 */
package unnamed

import java.lang.reflect.Constructor
import java.lang.reflect.Member
import java.lang.reflect.Modifier
import java.lang.reflect.Type

class ConstructorMemberWrapper(val member: Constructor<*>) :
    u73(), ym1 {
    override fun T(): Member = member

    override val typeParameters: List<b83>
        get() = member.typeParameters.map { b83(it) }

    override fun h(): List<qo1> {
        var valueParameterTypes: Array<Type> = member.genericParameterTypes

        // A constructor without generic parameter types returns the shared pp0.u value without
        // checking annotations.
        if (valueParameterTypes.isEmpty()) return pp0.u

        // A non-static inner class takes its outer instance as the first parameter
        val declaringClass = member.declaringClass
        if (declaringClass.declaringClass != null && !Modifier.isStatic(declaringClass.modifiers)) {
            valueParameterTypes =
                valueParameterTypes.copyOfRange(1, valueParameterTypes.size)
        }

        val valueParameterAnnotations = member.parameterAnnotations

        // There must be at least as many annotation arrays as remaining types, or the signature is
        // rejected.
        if (valueParameterAnnotations.size < valueParameterTypes.size) {
            throw IllegalStateException("Illegal generic signature: $member")
        }

        // Any extra annotation arrays are leading ones. For example, with 3 arrays and 2 types,
        // only the arrays at indices 1 and 2 are kept, so each type stays paired with its own
        // annotations.
        val hasSyntheticParameters =
            valueParameterAnnotations.size > valueParameterTypes.size

        return U(
            valueParameterTypes,
            if (hasSyntheticParameters)
                valueParameterAnnotations.copyOfRange(
                    valueParameterAnnotations.size - valueParameterTypes.size,
                    valueParameterAnnotations.size
                ) else valueParameterAnnotations,
            member.isVarArgs
        )
    }
}
