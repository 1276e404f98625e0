package unnamed

/*
 * Names of declarations (packages, classes, members) for the reflection helpers in
 * AppPreferences and TokenProvider.
 */

/** A dot-separated fully qualified name, e.g. "kotlin.collections.Map.size". */
class QualifiedName(private val value: String) {
    fun asString(): String = value

    /** This name followed by one more segment. */
    fun child(name: Name): QualifiedName = QualifiedName(if (value.isEmpty()) name.toString() else "$value.$name")

    override fun equals(other: Any?): Boolean = other is QualifiedName && other.value == value
    override fun hashCode(): Int = value.hashCode()
    override fun toString(): String = value
}

/** A class named by its package and its (possibly nested) name inside the package. */
class ClassIdentifier(val packageName: String, val relativeName: String) {
    fun asQualifiedName(): QualifiedName =
        QualifiedName(if (packageName.isEmpty()) relativeName else "$packageName.$relativeName")

    override fun equals(other: Any?): Boolean =
        other is ClassIdentifier && other.packageName == packageName && other.relativeName == relativeName

    override fun hashCode(): Int = packageName.hashCode() * 31 + relativeName.hashCode()
    override fun toString(): String = "$packageName/$relativeName"
}

object ClassIds {
    /** The identifier of a Java class; nested classes are joined with '.', e.g. "a.b/Outer.Inner". */
    @JvmStatic
    fun classIdOf(cls: Class<*>): ClassIdentifier {
        val packageName = cls.name.substringBeforeLast('.', "")
        val binaryName = if (packageName.isEmpty()) cls.name else cls.name.substring(packageName.length + 1)
        return ClassIdentifier(packageName, binaryName.replace('$', '.'))
    }
}

/** An annotation found on a Java element. */
class ReflectedAnnotation(val annotation: Annotation)

/** A compiled class found by a BinaryClassFinder. */
class BinaryClass(val jClass: Class<*>)

/** Looks compiled classes up by their identifier. */
interface BinaryClassFinder {
    /** What a lookup found. */
    class Result(val binaryClass: BinaryClass)

    fun findClass(classId: ClassIdentifier): Result?
}

/**
 * The built-in members that stand for Java methods under another name (a Kotlin property read
 * through a Java getter): their short names and their fully qualified names.
 */
object BuiltinSpecialNames {
    private val FQ_NAMES = listOf(
        "kotlin.CharSequence.length",
        "kotlin.Enum.name",
        "kotlin.Enum.ordinal",
        "kotlin.collections.Collection.size",
        "kotlin.collections.Map.size",
        "kotlin.collections.Map.keys",
        "kotlin.collections.Map.values",
        "kotlin.collections.Map.entries"
    )

    @JvmField
    val SPECIAL_FQ_NAMES: Set<QualifiedName> = FQ_NAMES.map { QualifiedName(it) }.toSet()

    @JvmField
    val SPECIAL_SHORT_NAMES: Set<Name> = FQ_NAMES.map { Name.identifier(it.substringAfterLast('.')) }.toSet()
}
