/*
 * Declares an abstract base combining AnnotationOwnerBase with AnnotationHolder.
 */
package unnamed

internal abstract class AbstractAnnotationOwner : AnnotationOwnerBase(), AnnotationHolder
