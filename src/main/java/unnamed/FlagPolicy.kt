package unnamed

/** Decides whether a flag is on. */
abstract class FlagPolicy {
    abstract val isEnabled: Boolean
}
