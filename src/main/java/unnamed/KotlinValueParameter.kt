/*
 * Holds a parameter's type, annotations, optional name and vararg flag, and answers the q73 and
 * qo1 members from these fields, with annotation lookups passed to mc4.
 */
package unnamed

import java.lang.annotation.Annotation

class KotlinValueParameter(
        @JvmField val type: a83,
        @JvmField val annotations: Array<Annotation>,
        @JvmField val name: String?,
        @JvmField val isVararg: Boolean
) : q73(), qo1 {

    override fun c(): Boolean {
        return isVararg
    }

    override fun getAnnotations(): Collection<em1> {
        return mc4.G(annotations)
    }

    /**
     * A null name gives null instead of an rg2.
     */
    override fun getName(): rg2? {
        return name?.let { rg2.m(it) }
    }

    override fun getType(): eo1 {
        return type
    }

    override fun k(fqName: oy0): em1 {
        return mc4.E(annotations, fqName)
    }

    override fun o() {}

    override fun toString(): String {
        // Writes "vararg " only for a vararg parameter, then the name and type, e.g. "vararg
        // items: " plus the type; a missing name prints as null.
        val builder = StringBuilder()
        `as`.b(KotlinValueParameter::class.java, builder, ": ")
        return builder.append(if (isVararg) "vararg " else "").append(getName()).append(": ").append(type).toString()
    }
}
