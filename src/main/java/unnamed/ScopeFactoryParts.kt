package unnamed

/*
 * Type-resolution internals of the Kotlin reflection library that ScopeFactory (a shrinker copy of
 * a reflection-library class) builds on; the library keeps them internal. Only what it uses.
 */

/** The declaration owning the types a resolver works on. */
interface TypeOwner

/** The declarations a resolver sees. */
interface ContainerContext

/** Told of each type a resolver resolves. */
interface ResolveListener

/** An attribute carried by resolved types. */
interface TypeAttribute

/** A resolver of types carrying attributes of type A. */
abstract class AbstractTypeResolver<A : TypeAttribute>

/** Substitutions of type parameters; DEFAULT leaves every type as it is. */
object TypeSubstitutors {
    @JvmField
    val DEFAULT: Map<String, ResolvedType> = emptyMap()
}

/** A type resolved to its constructor. */
interface ResolvedType : TypeMarker {
    fun typeConstructor(): ResolvedTypeConstructor
}

/** The constructor of a resolved type, and the declaration it comes from. */
interface ResolvedTypeConstructor {
    fun declaration(): Any?
}

/** The identifier of a declared class; null for a declaration without a JVM class. */
fun classIdOf(declaration: ClassDeclaration): ClassIdentifier? =
    declaration.jClass?.let { ClassIds.classIdOf(it) }
