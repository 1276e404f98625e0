package unnamed

/*
 * A small model of Kotlin types (constructors, arguments, nullability, flexible and enhanced
 * types) for the type helpers in AppPreferences and TokenProvider. Written for those helpers
 * only; kotlin-reflect is not part of the build.
 */

/** The variance of a type parameter or of a projection of a type argument. */
enum class Variance { INVARIANT, IN_VARIANCE, OUT_VARIANCE }

/** Variance under the name TokenProvider compares projections with. */
typealias SearchUtils = Variance

/** A type. */
abstract class KotlinTypeRef {
    abstract fun typeConstructor(): TypeConstructorRef
    abstract fun typeArguments(): List<TypeProjectionRef>
    abstract fun isMarkedNullable(): Boolean
}

/** KotlinTypeRef under the name TokenProvider uses. */
typealias TypeModel = KotlinTypeRef

/** A type that is not a wrapper: a simple or a flexible type. */
abstract class UnwrappedKotlinType : KotlinTypeRef()

/** A classifier applied to arguments, nullable or not. */
open class SimpleKotlinType(
    private val constructor: TypeConstructorRef,
    private val arguments: List<TypeProjectionRef>,
    private val nullable: Boolean
) : UnwrappedKotlinType() {
    override fun typeConstructor(): TypeConstructorRef = constructor
    override fun typeArguments(): List<TypeProjectionRef> = arguments
    override fun isMarkedNullable(): Boolean = nullable

    override fun equals(other: Any?): Boolean =
        other is SimpleKotlinType && other.constructor == constructor && other.arguments == arguments && other.nullable == nullable

    override fun hashCode(): Int = (constructor.hashCode() * 31 + arguments.hashCode()) * 31 + nullable.hashCode()

    override fun toString(): String =
        constructor.toString() + (if (arguments.isEmpty()) "" else arguments.joinToString(", ", "<", ">")) + (if (nullable) "?" else "")
}

/** A type known only between two bounds (a type coming from Java). */
open class FlexibleKotlinType(val lowerBound: SimpleKotlinType, val upperBound: SimpleKotlinType) : UnwrappedKotlinType() {
    override fun typeConstructor(): TypeConstructorRef = lowerBound.typeConstructor()
    override fun typeArguments(): List<TypeProjectionRef> = lowerBound.typeArguments()
    override fun isMarkedNullable(): Boolean = lowerBound.isMarkedNullable()

    override fun equals(other: Any?): Boolean =
        other is FlexibleKotlinType && other.lowerBound == lowerBound && other.upperBound == upperBound

    override fun hashCode(): Int = lowerBound.hashCode() * 31 + upperBound.hashCode()

    override fun toString(): String = "($lowerBound..$upperBound)"
}

/** A type that carries a more precise type (its enhancement) next to the type it stands for. */
interface EnhancedKotlinType {
    fun origin(): UnwrappedKotlinType
    fun enhancement(): KotlinTypeRef
}

class EnhancedSimpleType(private val origin: SimpleKotlinType, private val enhancement: KotlinTypeRef) :
    SimpleKotlinType(origin.typeConstructor(), origin.typeArguments(), origin.isMarkedNullable()), EnhancedKotlinType {
    override fun origin(): UnwrappedKotlinType = origin
    override fun enhancement(): KotlinTypeRef = enhancement
}

class EnhancedFlexibleType(private val origin: FlexibleKotlinType, private val enhancement: KotlinTypeRef) :
    FlexibleKotlinType(origin.lowerBound, origin.upperBound), EnhancedKotlinType {
    override fun origin(): UnwrappedKotlinType = origin
    override fun enhancement(): KotlinTypeRef = enhancement
}

/** The classifier of a type, with its type parameters and direct supertypes. */
open class TypeConstructorRef(
    val name: String,
    private val parameters: List<TypeParameterRef> = emptyList(),
    private val supertypes: List<KotlinTypeRef> = emptyList()
) {
    open fun parameters(): List<TypeParameterRef> = parameters
    open fun supertypes(): List<KotlinTypeRef> = supertypes
    override fun toString(): String = name
}

/** The constructor of a captured type argument: it stands for the projection it captured. */
class CapturedTypeConstructor(private val projection: TypeProjectionRef) : TypeConstructorRef("Captured($projection)") {
    fun projection(): TypeProjectionRef = projection
}

/** A declared type parameter: its variance, its own constructor and the type that names it. */
class TypeParameterRef(val name: String, private val variance: Variance, upperBounds: List<KotlinTypeRef> = emptyList()) {
    private val constructor = TypeConstructorRef(name, emptyList(), upperBounds)
    fun variance(): Variance = variance
    fun typeConstructor(): TypeConstructorRef = constructor
    fun defaultType(): KotlinTypeRef = SimpleKotlinType(constructor, emptyList(), false)
    override fun toString(): String = name
}

/** A type argument: a type with a projection kind, or a star. */
abstract class TypeProjectionRef {
    abstract val type: KotlinTypeRef
    abstract fun projectionKind(): Variance
    abstract fun isStarProjection(): Boolean
}

class SimpleTypeProjection @JvmOverloads constructor(
    override val type: KotlinTypeRef,
    private val kind: Variance = Variance.INVARIANT
) : TypeProjectionRef() {
    override fun projectionKind(): Variance = kind
    override fun isStarProjection(): Boolean = false

    override fun equals(other: Any?): Boolean = other is SimpleTypeProjection && other.type == type && other.kind == kind
    override fun hashCode(): Int = type.hashCode() * 31 + kind.hashCode()
    override fun toString(): String = when (kind) {
        Variance.INVARIANT -> type.toString()
        Variance.IN_VARIANCE -> "in $type"
        Variance.OUT_VARIANCE -> "out $type"
    }
}

/** The lower and upper bound found for one type parameter. */
class TypeParameterBounds(val typeParameter: TypeParameterRef, val lowerBound: TypeModel, val upperBound: TypeModel)

/** The built-in top and bottom types. */
object BuiltInTypes {
    @JvmField val ANY = TypeConstructorRef("kotlin.Any")
    @JvmField val NOTHING = TypeConstructorRef("kotlin.Nothing")

    fun nullableAnyType(): KotlinTypeRef = SimpleKotlinType(ANY, emptyList(), true)
    fun nothingType(): KotlinTypeRef = SimpleKotlinType(NOTHING, emptyList(), false)
}

object KotlinTypeUtils {
    @JvmStatic
    fun isFlexible(type: KotlinTypeRef): Boolean = type is FlexibleKotlinType

    @JvmStatic
    fun lowerIfFlexible(type: KotlinTypeRef): SimpleKotlinType =
        if (type is FlexibleKotlinType) type.lowerBound else type as SimpleKotlinType

    @JvmStatic
    fun upperIfFlexible(type: KotlinTypeRef): SimpleKotlinType =
        if (type is FlexibleKotlinType) type.upperBound else type as SimpleKotlinType

    @JvmStatic
    fun builtIns(type: KotlinTypeRef): BuiltInTypes = BuiltInTypes

    /** The same type with other arguments (both bounds of a flexible type). */
    @JvmStatic
    fun replaceArguments(type: KotlinTypeRef, arguments: List<TypeProjectionRef>): KotlinTypeRef =
        if (type is FlexibleKotlinType) {
            FlexibleKotlinType(
                replaceArguments(type.lowerBound, arguments) as SimpleKotlinType,
                replaceArguments(type.upperBound, arguments) as SimpleKotlinType
            )
        } else {
            SimpleKotlinType(type.typeConstructor(), arguments, type.isMarkedNullable())
        }
}

object TypeUnifier {
    /** The flexible type between lower and upper; one simple type when both are the same. */
    @JvmStatic
    fun flexibleType(lower: SimpleKotlinType, upper: SimpleKotlinType): UnwrappedKotlinType =
        if (lower == upper) lower else FlexibleKotlinType(lower, upper)
}

object TypeSubstitutor {
    /** The type made nullable or not nullable (both bounds of a flexible type). */
    @JvmStatic
    fun withNullability(type: KotlinTypeRef, nullable: Boolean): KotlinTypeRef =
        if (type is FlexibleKotlinType) {
            TypeUnifier.flexibleType(
                withNullability(type.lowerBound, nullable) as SimpleKotlinType,
                withNullability(type.upperBound, nullable) as SimpleKotlinType
            )
        } else if (type.isMarkedNullable() == nullable) {
            type
        } else {
            SimpleKotlinType(type.typeConstructor(), type.typeArguments(), nullable)
        }
}

object ErrorReporter {
    /**
     * The variance of an argument written with projectionKind for a parameter declared with
     * parameterVariance: an invariant side takes the other one; conflicting in/out acts as out
     * (like a star projection).
     */
    @JvmStatic
    fun combineVariance(parameterVariance: Variance, projectionKind: Variance): Variance = when {
        parameterVariance == Variance.INVARIANT -> projectionKind
        projectionKind == Variance.INVARIANT -> parameterVariance
        parameterVariance == projectionKind -> projectionKind
        else -> Variance.OUT_VARIANCE
    }
}

object DescriptorBuiltinsUtils {
    @JvmStatic
    fun builtIns(typeParameter: TypeParameterRef): BuiltInTypes = BuiltInTypes

    /** The fully qualified name of a member: its owner's name and its own. */
    @JvmStatic
    fun fqName(member: CallableMember): QualifiedName = member.ownerName.child(member.name)
}

object DescriptorFilters {
    @JvmStatic
    fun isNothing(type: KotlinTypeRef): Boolean = type.typeConstructor() == BuiltInTypes.NOTHING && !type.isMarkedNullable()

    @JvmStatic
    fun isAny(type: KotlinTypeRef): Boolean = type.typeConstructor() == BuiltInTypes.ANY

    /** A member declared in the built-in "kotlin" packages. */
    @JvmStatic
    fun isBuiltIn(member: CallableMember): Boolean {
        val owner = member.ownerName.asString()
        return owner == "kotlin" || owner.startsWith("kotlin.")
    }
}

/** Subtyping between types of this model. */
class TypeEqualityChecker {

    fun isSubtypeOf(subtype: KotlinTypeRef, supertype: KotlinTypeRef): Boolean {
        if (subtype is FlexibleKotlinType) return isSubtypeOf(subtype.lowerBound, supertype)
        if (supertype is FlexibleKotlinType) return isSubtypeOf(subtype, supertype.upperBound)
        if (subtype.isMarkedNullable() && !supertype.isMarkedNullable()) return false
        if (subtype.typeConstructor() == BuiltInTypes.NOTHING) return true
        if (supertype.typeConstructor() == BuiltInTypes.ANY) return true
        if (subtype.typeConstructor() == supertype.typeConstructor()) {
            val parameters = subtype.typeConstructor().parameters()
            val subArguments = subtype.typeArguments()
            val superArguments = supertype.typeArguments()
            if (subArguments.size != superArguments.size) return false
            for (i in subArguments.indices) {
                val sup = superArguments[i]
                if (sup.isStarProjection()) continue
                val sub = subArguments[i]
                if (sub.isStarProjection()) return false
                val variance = ErrorReporter.combineVariance(parameters.getOrNull(i)?.variance() ?: Variance.INVARIANT, sup.projectionKind())
                val fits = when (variance) {
                    Variance.INVARIANT -> sub.type == sup.type
                    Variance.OUT_VARIANCE -> isSubtypeOf(sub.type, sup.type)
                    Variance.IN_VARIANCE -> isSubtypeOf(sup.type, sub.type)
                }
                if (!fits) return false
            }
            return true
        }
        return subtype.typeConstructor().supertypes().any {
            isSubtypeOf(TypeSubstitutor.withNullability(it, subtype.isMarkedNullable()), supertype)
        }
    }

    companion object {
        @JvmField
        val DEFAULT = TypeEqualityChecker()
    }
}

/** A declaration that declares type parameters. */
interface ClassifierWithTypeParameters {
    fun declaredTypeParameters(): List<TypeParameterRef>
}

abstract class AbstractClassifierDescriptor : ClassifierWithTypeParameters

object TypeProjections {
    @JvmStatic
    fun projectionOf(type: KotlinTypeRef): TypeProjectionRef = SimpleTypeProjection(type)
}

/** Replaces the listed type constructors by the projections they map to. */
class ConstructorMapSubstitution(
    val map: Map<TypeConstructorRef, TypeProjectionRef>,
    val approximateCapturedTypes: Boolean
)

object TypeChecks {
    /** Whether null is a value of the type (for a flexible type: of its upper bound). */
    @JvmStatic
    fun isNullableType(type: KotlinTypeRef): Boolean =
        if (type is FlexibleKotlinType) type.upperBound.isMarkedNullable() else type.isMarkedNullable()
}
