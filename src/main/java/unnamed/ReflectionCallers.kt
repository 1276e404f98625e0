package unnamed

import java.lang.reflect.Field
import java.lang.reflect.Modifier

/*
 * A small model of Kotlin properties seen through Java reflection, and the callers that read or
 * write them, for AppPreferences.computeCaller / computeFieldCaller.
 */

/** A declaration (package, class or member) inside the declaration that contains it. */
interface DeclarationRef {
    /** The containing declaration; a package contains itself. */
    fun containingDeclaration(): DeclarationRef
}

/** A class. kind is one of the DescriptorChecks kind codes. */
open class ClassDeclaration(
    val jClass: Class<*>?,
    val kind: Int,
    val isCompanion: Boolean,
    val isInline: Boolean,
    /** For an inline class: the name of the property it wraps. */
    val underlyingPropertyName: String?,
    private val container: DeclarationRef?
) : DeclarationRef {
    override fun containingDeclaration(): DeclarationRef = container ?: this
}

enum class Visibilities { PUBLIC, PROTECTED, INTERNAL, PRIVATE, LOCAL }

/** The annotations of a declaration, by fully qualified name. */
class AnnotationList(private val names: Set<QualifiedName>) {
    fun hasAnnotation(name: QualifiedName): Boolean = name in names
}

object JvmNames {
    @JvmField
    val JVM_STATIC = QualifiedName("kotlin.jvm.JvmStatic")
}

/** A property: its name, visibility, type, annotations and JVM signature. */
interface PropertyDescriptorRef : DeclarationRef {
    val name: String
    val type: KotlinTypeRef
    val annotations: AnnotationList
    val jvmSignature: PropertySignature
    fun visibility(): Visibilities
}

/** A property read from compiled metadata; proto holds its metadata flags (JvmProtoFlags). */
interface DeserializedProperty : PropertyDescriptorRef {
    val proto: Int
}

object JvmProtoFlags {
    /** Flag of a companion property whose field was moved into the interface. */
    const val MOVED_FROM_INTERFACE_COMPANION = 1

    @JvmStatic
    fun isMovedFromInterfaceCompanion(proto: Int): Boolean = (proto and MOVED_FROM_INTERFACE_COMPANION) != 0
}

object DescriptorChecks {
    const val KIND_CLASS = 0
    const val KIND_INTERFACE = 1
    const val KIND_ENUM_CLASS = 2
    const val KIND_ENUM_ENTRY = 3
    const val KIND_ANNOTATION_CLASS = 4
    const val KIND_OBJECT = 5

    @JvmStatic
    fun isCompanionObject(declaration: DeclarationRef?): Boolean = (declaration as? ClassDeclaration)?.isCompanion == true

    @JvmStatic
    fun hasClassKind(declaration: DeclarationRef?, kind: Int): Boolean = (declaration as? ClassDeclaration)?.kind == kind
}

object InlineClasses {
    /** Whether the property is the one value that its inline class wraps. */
    @JvmStatic
    fun isUnderlyingPropertyOfInlineClass(descriptor: PropertyDescriptorRef): Boolean {
        val owner = descriptor.containingDeclaration() as? ClassDeclaration ?: return false
        return owner.isInline && owner.underlyingPropertyName == descriptor.name
    }
}

/** The members of one Java class, found by JVM name and descriptor. */
class DeclarationContainer(val jClass: Class<*>) {

    fun findMethodBySignature(name: String, desc: String): java.lang.reflect.Method? =
        jClass.declaredMethods.firstOrNull { it.name == name && descriptorOf(it) == desc }

    companion object {
        /** The signature of a local delegated property, e.g. "<v#0>". */
        @JvmField
        val LOCAL_PROPERTY_PATTERN = Regex("<v#(\\d+)>")

        private fun descriptorOf(method: java.lang.reflect.Method): String =
            method.parameterTypes.joinToString("", "(", ")") { typeDescriptor(it) } + typeDescriptor(method.returnType)

        private fun typeDescriptor(cls: Class<*>): String = when {
            cls == Void.TYPE -> "V"
            cls == java.lang.Boolean.TYPE -> "Z"
            cls == java.lang.Byte.TYPE -> "B"
            cls == java.lang.Character.TYPE -> "C"
            cls == java.lang.Short.TYPE -> "S"
            cls == java.lang.Integer.TYPE -> "I"
            cls == java.lang.Long.TYPE -> "J"
            cls == java.lang.Float.TYPE -> "F"
            cls == java.lang.Double.TYPE -> "D"
            cls.isArray -> cls.name.replace('.', '/')
            else -> "L" + cls.name.replace('.', '/') + ";"
        }
    }
}

/** A property as reflection sees it. */
abstract class ReflectProperty {
    abstract val container: DeclarationContainer
    abstract val signature: String
    abstract val boundReceiver: Any?
    /** Gives the property's backing field, or null. */
    abstract val javaFieldCache: ValueSupplier
    abstract fun descriptor(): PropertyDescriptorRef

    /** The getter or setter of a property. */
    abstract class Accessor {
        abstract fun property(): ReflectProperty
        abstract fun isBound(): Boolean
        abstract fun accessorDescriptor(): DeclarationRef
    }
}

/** Strings of compiled metadata, by index. */
class NameResolver(private val strings: List<String>) {
    fun getString(index: Int): String = strings[index]
}

/** A JVM member: name and descriptor. */
class JvmMemberSignature(val name: String, val desc: String)

class FunctionSignature(val signature: JvmMemberSignature)

/** Accessor signatures in compiled metadata (indexes into a NameResolver). */
object ProtoSignatures {
    class Method(val nameIndex: Int, val descIndex: Int)

    /** bitField: 4 when getter is present, 8 when setter is present. */
    class Property(val bitField: Int, val getter: Method?, val setter: Method?)
}

/** How a property is reached on the JVM. */
sealed class PropertySignature {
    class KotlinProperty(val signature: ProtoSignatures.Property, val nameResolver: NameResolver) : PropertySignature()
    class JavaField(val field: Field) : PropertySignature()
    class JavaMethodProperty(val getterMethod: java.lang.reflect.Method, val setterMethod: java.lang.reflect.Method?) : PropertySignature()
    class MappedKotlinProperty(val getterSignature: FunctionSignature, val setterSignature: FunctionSignature?) : PropertySignature()
}

object SignatureMapper {
    @JvmStatic
    fun mapPropertySignature(descriptor: PropertyDescriptorRef): PropertySignature = descriptor.jvmSignature
}

/** Thrown when reflection finds no way to reach a member. */
class ReflectionError(message: String) : Error(message)

/** Calls a member with the given arguments (the receiver first, when it is not bound). */
interface MemberCaller {
    fun call(args: Array<out Any?>): Any?
}

/** The caller of a member that can't be called (a local delegated property). */
class FailingCaller private constructor() : MemberCaller {
    override fun call(args: Array<out Any?>): Any? = throw ReflectionError("This member cannot be called through reflection")

    companion object {
        @JvmField
        val INSTANCE = FailingCaller()
    }
}

/** Callers through a Java method or field. A bound caller holds its receiver itself. */
abstract class ReflectCaller : MemberCaller {

    abstract class Method(val method: java.lang.reflect.Method) : ReflectCaller() {
        protected fun invoke(receiver: Any?, args: Array<out Any?>): Any? = method.invoke(receiver, *args)

        class Instance(method: java.lang.reflect.Method) : Method(method) {
            override fun call(args: Array<out Any?>): Any? = invoke(args[0], args.copyOfRange(1, args.size))
        }

        class BoundInstance(private val receiver: Any?, method: java.lang.reflect.Method) : Method(method) {
            override fun call(args: Array<out Any?>): Any? = invoke(receiver, args)
        }

        class Static(method: java.lang.reflect.Method) : Method(method) {
            override fun call(args: Array<out Any?>): Any? = invoke(null, args)
        }

        /** The receiver (an object instance) comes in first and is not passed on. */
        class JvmStatic(method: java.lang.reflect.Method) : Method(method) {
            override fun call(args: Array<out Any?>): Any? = invoke(null, args.copyOfRange(1, args.size))
        }

        class BoundJvmStatic(method: java.lang.reflect.Method) : Method(method) {
            override fun call(args: Array<out Any?>): Any? = invoke(null, args)
        }

        /** A static method that takes the bound receiver as its first parameter. */
        class BoundStatic(private val receiver: Any?, method: java.lang.reflect.Method) : Method(method) {
            override fun call(args: Array<out Any?>): Any? = invoke(null, arrayOf(receiver, *args))
        }
    }

    abstract class FieldGetter(val field: Field) : ReflectCaller() {
        class Instance(field: Field) : FieldGetter(field) {
            override fun call(args: Array<out Any?>): Any? = field.get(args[0])
        }

        class BoundInstance(field: Field, private val receiver: Any?) : FieldGetter(field) {
            override fun call(args: Array<out Any?>): Any? = field.get(receiver)
        }

        class Static(field: Field) : FieldGetter(field) {
            override fun call(args: Array<out Any?>): Any? = field.get(null)
        }

        class JvmStatic(field: Field) : FieldGetter(field) {
            override fun call(args: Array<out Any?>): Any? = field.get(null)
        }

        class BoundJvmStatic(field: Field) : FieldGetter(field) {
            override fun call(args: Array<out Any?>): Any? = field.get(null)
        }
    }

    /** notNull: the property's type is not nullable, so null is refused. */
    abstract class FieldSetter(val field: Field, val notNull: Boolean) : ReflectCaller() {
        protected fun set(receiver: Any?, value: Any?): Any? {
            if (notNull && value == null) {
                throw IllegalArgumentException("null cannot be assigned to the non-null field ${field.name}")
            }
            field.set(receiver, value)
            return null
        }

        class Instance(field: Field, notNull: Boolean) : FieldSetter(field, notNull) {
            override fun call(args: Array<out Any?>): Any? = set(args[0], args[1])
        }

        class BoundInstance(field: Field, notNull: Boolean, private val receiver: Any?) : FieldSetter(field, notNull) {
            override fun call(args: Array<out Any?>): Any? = set(receiver, args[0])
        }

        class Static(field: Field, notNull: Boolean) : FieldSetter(field, notNull) {
            override fun call(args: Array<out Any?>): Any? = set(null, args[0])
        }

        class JvmStatic(field: Field, notNull: Boolean) : FieldSetter(field, notNull) {
            override fun call(args: Array<out Any?>): Any? = set(null, args[1])
        }

        class BoundJvmStatic(field: Field, notNull: Boolean) : FieldSetter(field, notNull) {
            override fun call(args: Array<out Any?>): Any? = set(null, args[0])
        }
    }
}

/** Reads the value an inline class wraps through its getter. */
abstract class UnderlyingPropertyCaller(val getter: java.lang.reflect.Method) : MemberCaller {
    class Bound(private val receiver: Any?, getter: java.lang.reflect.Method) : UnderlyingPropertyCaller(getter) {
        override fun call(args: Array<out Any?>): Any? = getter.invoke(receiver)
    }

    class Unbound(getter: java.lang.reflect.Method) : UnderlyingPropertyCaller(getter) {
        override fun call(args: Array<out Any?>): Any? = getter.invoke(args[0])
    }
}

object ReflectionUtils {
    /** The receiver a bound accessor passes: an inline-class receiver is passed unboxed. */
    @JvmStatic
    fun computeBoundReceiver(receiver: Any?, descriptor: PropertyDescriptorRef): Any? {
        val owner = descriptor.containingDeclaration() as? ClassDeclaration
        if (receiver == null || owner == null || !owner.isInline) return receiver
        val unbox = receiver.javaClass.declaredMethods.firstOrNull { it.name == "unbox-impl" && it.parameterTypes.isEmpty() }
            ?: return receiver
        return unbox.invoke(receiver)
    }

    @JvmStatic
    fun toJavaClass(declaration: DeclarationRef): Class<*>? = (declaration as? ClassDeclaration)?.jClass

    /** The getter of the inline class's underlying property, e.g. getValue for "value". */
    @JvmStatic
    fun findUnderlyingGetter(inlineClass: Class<*>, descriptor: PropertyDescriptorRef): java.lang.reflect.Method {
        val getterName = "get" + descriptor.name.replaceFirstChar { it.uppercaseChar() }
        return inlineClass.declaredMethods.firstOrNull { it.name == getterName && it.parameterTypes.isEmpty() && !Modifier.isStatic(it.modifiers) }
            ?: throw ReflectionError("No getter $getterName found in $inlineClass")
    }

    /**
     * The caller to use for a member. Value-class parameters and results are not part of this
     * model, so the caller is used as it is.
     */
    @JvmStatic
    fun createValueClassAwareCaller(caller: MemberCaller, descriptor: DeclarationRef, isDefault: Boolean): MemberCaller = caller
}
