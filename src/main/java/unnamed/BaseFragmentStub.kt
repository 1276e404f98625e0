/*
 * Declares an open, empty class extending StubBase, so other classes can subclass it.
 */
package unnamed

open class BaseFragmentStub : StubBase()
