package unnamed

import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor

/**
 * A piece of work that completes once, with a result or an exception, and tells the listeners
 * added to it (each on its executor) when it does. AgreementHelper.await blocks on one.
 */
class PendingTask {
    @JvmField
    val lock = Any()

    @JvmField
    var complete = false

    @JvmField
    var result: Any? = null

    @JvmField
    var exception: Exception? = null

    @JvmField
    val listeners: MutableList<ListenerEntry> = ArrayList()

    fun isSuccessful(): Boolean = synchronized(lock) { complete && exception == null }

    fun setResult(value: Any?) {
        synchronized(lock) {
            check(!complete) { "Task is already complete" }
            result = value
            complete = true
        }
        notifyIfComplete()
    }

    fun setException(error: Exception) {
        synchronized(lock) {
            check(!complete) { "Task is already complete" }
            exception = error
            complete = true
        }
        notifyIfComplete()
    }

    /** Hands the outcome to every listener added so far, once the task is complete. */
    fun notifyIfComplete() {
        val toNotify: List<ListenerEntry> = synchronized(lock) {
            if (!complete) return
            ArrayList(listeners).also { listeners.clear() }
        }
        toNotify.forEach { it.onComplete(this) }
    }

    /** A listener waiting for the task, with the executor it runs on. */
    interface ListenerEntry {
        fun onComplete(task: PendingTask)
    }
}

/** Counted down once on success and once on failure listeners; await needs one of them. */
class LatchListener {
    @JvmField
    val latch: Any = CountDownLatch(1)

    fun onSuccess(result: Any?) {
        (latch as CountDownLatch).countDown()
    }

    fun onFailure(error: Exception?) {
        (latch as CountDownLatch).countDown()
    }
}

/** Calls the listener's onSuccess on the executor when the task succeeded. */
class SuccessListenerEntry(private val executor: Executor, private val listener: LatchListener) : PendingTask.ListenerEntry {
    override fun onComplete(task: PendingTask) {
        if (task.isSuccessful()) {
            executor.execute { listener.onSuccess(task.result) }
        }
    }
}

/** Calls the listener's onFailure on the executor when the task failed. */
class FailureListenerEntry(private val executor: Executor, private val listener: LatchListener) : PendingTask.ListenerEntry {
    override fun onComplete(task: PendingTask) {
        if (!task.isSuccessful()) {
            executor.execute { listener.onFailure(task.exception) }
        }
    }
}

object TaskExecutors {
    /** Runs the listener at once on the thread that completes the task. */
    @JvmField
    val DEFAULT: Executor = Executor { it.run() }
}

/** A completed task that still carries an exception. */
class TaskExecutionException(cause: Throwable) : RuntimeException(cause)
