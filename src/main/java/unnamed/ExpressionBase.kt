/*
 * Abstract base that implements Expression and adds no members of its own.
 */
package unnamed

abstract class ExpressionBase : Expression
