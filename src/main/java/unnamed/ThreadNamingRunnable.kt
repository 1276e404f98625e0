/*
 * Runs owner.outer.write(startIndex, count, true) under a temporary thread name, restoring the
 * previous name in finally even if the write throws.
 */
package unnamed

class ThreadNamingRunnable(
        val threadName: String,
        val owner: PeerConnection.ReaderTask,
        val startIndex: Int,
        val count: Int
) : Runnable {
    override fun run() {
        val currentThread = Thread.currentThread()
        val oldThreadName = currentThread.name
        currentThread.name = threadName
        try {
            owner.outer.write(startIndex, count, true)
        } finally {
            currentThread.name = oldThreadName
        }
    }
}
