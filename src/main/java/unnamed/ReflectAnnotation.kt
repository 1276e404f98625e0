/*
 * Wraps a runtime annotation instance as a SyncableState, reading its type and element values
 * through Java reflection. getSnapshot and getConfig both derive from the annotation class,
 * getItems turns each declared element into a typed argument object, and equality and hashing
 * defer to the annotation itself; the visit callbacks do nothing.
 */
package unnamed

internal class ReflectAnnotation(val annotation: Annotation) : ExpressionBase(), SyncableState {

    override fun getSnapshot(): ReflectClass {
        val annotationClass = annotation.annotationClass.java
        return ReflectClass(annotationClass)
    }

    override fun getItems(): ArrayList<Any> {
        val declaredMethods = annotation.annotationClass.java.declaredMethods
        return declaredMethods.mapTo(ArrayList<Any>(declaredMethods.size)) { method ->
            val value = method.invoke(annotation)
            val name = Name.of(method.name)
            // Checks run in order, so an enum value becomes EnumArgument before any other case;
            // anything unmatched, such as a String or Int, falls to LiteralArgument.
            when {
                Enum::class.java.isAssignableFrom(value.javaClass) -> EnumArgument(name, value as Enum<*>)
                value is Annotation -> AnnotationArgument(name, value)
                value is Array<*> -> ArrayArgument(name, value)
                value is Class<*> -> ClassObjectArgument(name, value)
                else -> LiteralArgument(value, name)
            }
        }
    }

    override fun getConfig(): ClassKey = ReflectClasses.classKeyOf(annotation.annotationClass.java)

    override fun equals(other: Any?) : Boolean =  other is ReflectAnnotation && annotation == other.annotation

    override fun toString(): String {
        val builder = StringBuilder()
        TextHelpers.appendClassPrefix(ReflectAnnotation::class.java, builder, ": ")
        return builder.append(annotation).toString()
    }

    override fun hashCode(): Int = annotation.hashCode()

    override fun beginVisit() {}

    override fun endVisit() {}
}
