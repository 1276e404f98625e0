/*
 * Abstract class that adds no members of its own to AbstractScope.
 */
package unnamed

abstract class ScopeBase : AbstractScope()
