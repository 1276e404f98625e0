package unnamed

import java.util.concurrent.TimeUnit

/*
 * The bridge between an analytics connector (found at run time) and the app's event logging,
 * set up by SwitchingCallback.setupReporting. No analytics connector is built into the app.
 */

/** Handles one analytics event as a breadcrumb (a short trace of what happened). */
fun interface BreadcrumbHandler {
    fun handleBreadcrumb(breadcrumb: String)
}

/** Receives the events the connector reports; capacity is the number it keeps. */
class BreadcrumbReceiver(val capacity: Int) {
    @JvmField
    var handler: BreadcrumbHandler? = null
}

/** What registerListener returns: the registration. */
interface ListenerHandle

/** The listener registered with the connector. */
class AnalyticsListener {
    @JvmField
    var breadcrumbReceiver: BreadcrumbReceiver? = null

    @JvmField
    var originReceiver: BlockingEventLogger? = null
}

/** An analytics service found at run time: listeners register under an origin name. */
interface AnalyticsConnector {
    fun registerListener(origin: String, listener: AnalyticsListener): ListenerHandle?
}

/** Logs events through the connector. */
class AnalyticsEventLogger(val connector: AnalyticsConnector)

/** Logs events through inner and waits for them, counted in unit. */
class BlockingEventLogger(val inner: AnalyticsEventLogger, val unit: TimeUnit)

/** The app side of the bridge: handlers waiting for a receiver, and the receiver and logger once set. */
class AnalyticsBridge {
    @JvmField
    val pendingHandlers: MutableList<BreadcrumbHandler> = ArrayList()

    @JvmField
    var eventReceiver: BreadcrumbReceiver? = null

    @JvmField
    var eventLogger: BlockingEventLogger? = null
}
