/*
 * Defines one internal shared object that adds nothing to ViewTransitionStyleBase.
 */
package unnamed

internal object ViewTransitionStyles : ViewTransitionStyleBase()
