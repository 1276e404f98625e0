/*
 * Removes id from owner.O while holding the owner's lock, with the thread renamed to threadName;
 * the old name is restored in finally even if the removal throws.
 */
package unnamed

class ThreadNamedRunnable(@JvmField val threadName: String, @JvmField val owner: v81, @JvmField val id: Int, @JvmField val errorCode: br0) : Runnable {
    override fun run() {
        val threadName = threadName
        val currentThread: Thread = Thread.currentThread()
        val oldName = currentThread.name
        currentThread.name = threadName
        try {
            synchronized(owner){
                owner.O.remove(id)
            }
        } finally {
            currentThread.name = oldName
        }
    }
}
