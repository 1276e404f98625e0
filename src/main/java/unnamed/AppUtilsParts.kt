package unnamed

import android.content.Context
import android.webkit.WebResourceResponse
import java.io.File
import java.io.FileInputStream
import java.net.URLConnection
import kotlin.coroutines.CoroutineContext

/*
 * Library-internal types that AppUtils implements or calls, whose libraries are not served or keep
 * them internal (a shrinker merged their owners' code into AppUtils). Only the members AppUtils
 * uses, under the names it calls them by.
 */

/** A supplier of the value its holder keeps. */
interface HeldValueSource {
    fun a(): Any?
}

/** The shared holder that AppUtils.a() reads. */
class SharedValueHolder {
    @Volatile
    var value: Any? = null

    fun a(): SharedValueHolder = this

    fun d(): Any? = value

    companion object {
        @JvmField
        val v = SharedValueHolder()
    }
}

/** Parses a number from an animation's JSON and scales it. */
interface ScaledValueParser {
    fun o0(input: JsonNumberSource, f: Float): Any?
}

/** The JSON reader of an animation file, as far as a number is read from it. */
interface JsonNumberSource {
    fun nextDouble(): Double
}

/** Reads the JSON number at the reader's position. */
object JsonNumbers {
    fun d(input: JsonNumberSource): Float = input.nextDouble().toFloat()
}

/** An element of class metadata that an error report names. */
interface MetadataElement

/** A type read from class metadata. */
interface MetadataType

/** Receives the problems found while reading class metadata. */
interface MetadataErrorReporter {
    fun l(classDescriptor: MetadataElement)
    fun f(event: MetadataElement)
}

/** Receives tagged log lines. */
interface TaggedLog {
    fun e(tag: String, message: String)
}

/** A builder started from an optional parent. */
class NodeBuilder(val parent: NodeBuilder?)

/** A dispatched task whose result is known: k() takes its state, e() and h() read the result. */
interface ResumableTask {
    fun k(): Any?
    fun e(state: Any?): Throwable?
    fun h(state: Any?): Any?
}

/** A continuation: g() resumes it with a result, c() is its context. */
interface ResumableContinuation<in T> {
    fun g(result: Any?)
    fun c(): CoroutineContext
}

/** A continuation that dispatches: y is the continuation it wraps, A the thread context it restores. */
class DispatchedResume<T>(@JvmField val y: ResumableContinuation<T>, @JvmField val A: Any?) : ResumableContinuation<T> {
    override fun g(result: Any?) = y.g(result)
    override fun c(): CoroutineContext = y.c()
}

/** The thread context of a resumed coroutine: b() installs it, a() restores the previous one. */
object ThreadContextKeeper {
    @JvmField
    val a = Any()
    private val current = ThreadLocal<Any?>()

    fun b(context: CoroutineContext, countOrElement: Any?): Any? {
        if (countOrElement == null) return a
        val old = current.get()
        current.set(countOrElement)
        return old
    }

    fun a(context: CoroutineContext, oldState: Any?) {
        current.set(oldState)
    }
}

/** A coroutine resumed without dispatch, which restores its thread context itself. */
interface UndispatchedCompletion {
    fun a0(): Boolean
}

/** Finds the undispatched completion of a continuation, if it has one. */
object UndispatchedCompletions {
    fun b(continuation: ResumableContinuation<*>, context: CoroutineContext, oldState: Any?): UndispatchedCompletion? =
        continuation as? UndispatchedCompletion
}

/**
 * Serves the files of app folders to a web view, under their path prefixes: the page loads them
 * from its own https origin instead of file: URLs.
 */
class LocalFileLoader(private val paths: List<PathMatcher>) : (String) -> WebResourceResponse? {

    /** Hands the paths under prefix to handler, with the prefix taken off. */
    class PathMatcher(val prefix: String, val handler: StoragePathHandler)

    /** Opens the files of a folder of the app's storage. */
    class StoragePathHandler(private val context: Context, private val directory: File) {
        fun handle(path: String): WebResourceResponse? {
            val file = File(directory, path)
            // Only files inside the folder are served.
            if (!file.canonicalPath.startsWith(directory.canonicalPath + File.separator) || !file.isFile) return null
            val type = URLConnection.guessContentTypeFromName(file.name) ?: "text/plain"
            return WebResourceResponse(type, null, FileInputStream(file))
        }
    }

    override fun invoke(path: String): WebResourceResponse? {
        for (matcher in paths) {
            if (path.startsWith(matcher.prefix)) {
                return matcher.handler.handle(path.substring(matcher.prefix.length))
            }
        }
        return null
    }
}
