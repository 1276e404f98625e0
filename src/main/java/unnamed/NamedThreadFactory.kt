/*
 * Creates threads for a thread factory that all share one name and daemon flag.
 */
package unnamed

import java.util.concurrent.ThreadFactory

class NamedThreadFactory(private val threadName: String, private val daemon: Boolean) : ThreadFactory {

    override fun newThread(runnable: Runnable): Thread {
        val thread = Thread(runnable, threadName)
        thread.setDaemon(daemon)
        return thread
    }
}
