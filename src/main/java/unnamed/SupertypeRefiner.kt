/*
 * Lets a type constructor's supertypes be adjusted, given an optional context and error reporter;
 * IdentitySupertypeRefiner returns the given collection unchanged.
 */
package unnamed

import unnamed.ClassifierNode.TypeConstructor

interface SupertypeRefiner {

    object IdentitySupertypeRefiner: SupertypeRefiner {
        public override fun refineSupertypes(currentTypeConstructor: TypeConstructor, superTypes: Collection<Any?>, context: TypeContext?, reporter: TypeErrorReporter?): Collection<Any?> {
            return superTypes
        }
    }

    fun refineSupertypes(currentTypeConstructor: TypeConstructor, superTypes: Collection<Any?>, context: TypeContext?, reporter: TypeErrorReporter?): Collection<Any?>
}
