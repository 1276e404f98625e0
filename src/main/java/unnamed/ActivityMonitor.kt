package unnamed

/** Watches activities; a [Listener] is told of them. */
interface ActivityMonitor {
    interface Listener
}
