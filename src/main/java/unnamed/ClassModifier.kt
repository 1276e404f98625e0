/*
 * Lists four class modifier kinds: final, sealed, open and abstract.
 */
package unnamed

enum class ClassModifier {
  FINAL, SEALED, OPEN, ABSTRACT
}
