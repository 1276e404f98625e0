/*
 * Maps the owner's lazily supplied Java reflection type through TypeMapper; a null supplier or
 * result throws.
 */
package unnamed

import java.lang.reflect.Type

class JavaTypeProvider(val owner: JavaTypeHolder): Lambda(0), Function0<Any> {
    public override fun invoke(): Any {
        val type: Type? = owner.lazyJavaType?.invoke()
        return TypeMapper.map(type!!)
    }
}
