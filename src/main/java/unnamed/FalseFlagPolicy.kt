/*
 * A flag policy whose isEnabled is fixed at false, and subclasses cannot override it.
 */
package unnamed

open class FalseFlagPolicy : FlagPolicy() {
    final override val isEnabled: Boolean
        get() = false
}
