/*
 * Collects app-wide helpers. The companion object holds static helpers: pen-dose updates run on
 * the IO dispatcher, serializer lookup for a KType, index checks that throw with readable
 * messages, an app-op permission check, a WebView loader that serves app files through an asset
 * loader, navigation and editor-hint lookups, and a continuation resume step. The class itself is
 * stateless and implements several unrelated interfaces: okio file operations, a one-character
 * response converter, a set constructor, a scaled number reader and no-op metadata and log
 * callbacks. The companion fields each hold a separate instance, and every instance behaves the
 * same.
 */
package unnamed

import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Binder
import android.os.Build
import android.os.Process
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.View
import android.view.ViewParent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.webkit.WebView
import android.widget.TextView

import com.facebook.stetho.R
import com.torvodor.app.core.App
import com.torvodor.app.ui.common.WebViewActivity

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.ArrayList
import java.util.LinkedHashSet
import java.util.concurrent.CancellationException

import kotlinx.serialization.KSerializer
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.modules.EmptySerializersModule
import kotlinx.serialization.serializer
import kotlinx.serialization.serializerOrNull
import kotlinx.serialization.modules.SerializersModule
import kotlin.coroutines.CoroutineContext
import kotlin.reflect.KClass
import kotlin.reflect.KType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import android.app.Activity
import android.webkit.WebResourceResponse
import androidx.core.util.ObjectsCompat
import androidx.navigation.NavController
import androidx.navigation.Navigation
import com.google.android.material.textfield.TextInputLayout
import com.jakewharton.rxbinding2.InitialValueObservable
import com.jakewharton.rxbinding2.widget.RxTextView
import com.torvodor.app.database.pas.PenDoseEntity
import okhttp3.ResponseBody
import retrofit2.Converter
import com.google.gson.internal.ObjectConstructor
import okio.Sink
import okio.Source
import okio.sink
import okio.source
import okhttp3.internal.io.FileSystem

class AppUtils : HeldValueSource, FileSystem, Converter<ResponseBody, Char>, ObjectConstructor<Any>, ScaledValueParser, MetadataErrorReporter, TaggedLog {

    companion object {
        /** The scan's record of its last sensor error (AppPreferences.setLastSasException). */
        @JvmStatic
        fun recordSasException(context: Context?, type: SasExceptionType, timestamp: Long) =
            AppPreferences.setLastSasException(context, type, timestamp)

        /** recordSasException with the time to wait (ms) the sensor library gave. */
        @JvmStatic
        fun recordSasExceptionWithWait(context: Context?, type: SasExceptionType, timestamp: Long, wait: Long) =
            AppPreferences.setLastSasException(context, type, timestamp, wait)

        /**
         * Hands the text on as given: the app decodes none of the strings it keeps hidden, so the
         * licence check goes on with the text itself.
         */
        @JvmStatic
        fun decode(text: String): ByteArray = text.toByteArray()

        /** Forgets the signed-in user's token (a forced sign-out). */
        @JvmStatic
        fun saveAccount(context: Context?, token: String?) = AppPreferences.setUserToken(context, token)

        /**
         * Stores whether the pen's dose (found by pen, time, units and kind) was a prime shot: saving
         * a note does not save the dose it refers to.
         */
        @JvmStatic
        fun updatePenPrime(scope: CoroutineScope, penId: String?, doseTime: Long, doseAmount: Float, doseKind: Int, prime: Boolean): Job =
            scope.launch(Dispatchers.IO) {
                // Finds the first pen whose penId equals the argument; if none matches, the
                // coroutine ends without touching any dose.
                val pen = App.dataStore.getPens().firstOrNull { it.penId == penId } ?: return@launch
                val update = App.dataStore.getDoseDao().updateBuilder()
                update.updateColumnValue("prime", prime)
                // Every dose row of this pen with the same time, units and kind gets the flag, so
                // duplicates are all updated; units are matched by float equality against
                // doseAmount.
                update.where().eq("pen", pen).and().eq("doseTime", doseTime).and().eq("units", doseAmount).and().eq("doseKind", doseKind)
                update.update()
            }

        /**
         * Each of these fields is its own AppUtils with no state; the field name only shows which
         * interface callers use it through.
         */
        @JvmField
        val fileStreamFactory = AppUtils()
        @JvmField
        val directoryHelper = AppUtils()
        /**
         * A one-element attribute array, so the elevation value sits at index 0 of any
         * styled-attribute lookup made with it.
         */
        @JvmField
        val elevationAttr = intArrayOf(R.attr.elevation)
        @JvmField
        val sensorUrlLauncher = AppUtils()
        @JvmField
        val characterConverter = AppUtils()
        @JvmField
        val errorReporter = AppUtils()

        @OptIn(InternalSerializationApi::class)
        @JvmStatic
        fun serializerOf(type: KType): KSerializer<*> {
            // An empty module only resolves built-in or @Serializable types; otherwise the
            // classifier's own serializer() is used, which throws for a class with none, and the
            // cast fails if the classifier is a type parameter rather than a class.
            val serializer = EmptySerializersModule().serializerOrNull(type) ?: (type.classifier as KClass<*>).serializer()
            // For a type marked nullable the found serializer is wrapped with nullable before it
            // is returned.
            return if (type.isMarkedNullable) (serializer as KSerializer<Any>).nullable else serializer
        }

        @OptIn(InternalSerializationApi::class)
        @JvmStatic
        fun SerializersModule.serializerFor(type: KType): KSerializer<*> {
            val kClass = type.classifier as KClass<Any>
            // Lookup order is the module's own serializer for the type, then a contextual
            // registration for the class, then the class's generated serializer.
            val serializer = if (!type.isMarkedNullable) {
                serializerOrNull(type) ?: (getContextual(kClass)
                        ?: kClass.serializer())
            } else {
                serializerOrNull(type)?.let { (it as KSerializer<Any>).nullable }
                        ?: (getContextual(kClass)?.let { it.nullable }
                        ?: kClass.serializer())
            }
            return serializer
        }

        @JvmStatic
        fun TextView.textChanges(): InitialValueObservable<CharSequence> = RxTextView.textChanges(this)

        /**
         * Applies the style given in i (for example Typeface.BOLD, which is 1) over the whole
         * string; lastIndex + 1 equals the length, so an empty string gets a span from 0 to 0.
         */
        @JvmStatic
        fun boldSpan(i: Int, s: String): SpannableString = SpannableString(
            s
        ).also { it.setSpan(StyleSpan(i), 0, s.lastIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) }

        /**
         * Reads two bytes little-endian: bs[i] is the low byte and bs[i + 1] the high byte, so
         * 0x34 then 0x12 gives 0x1234 (4660). Masking with 255 stops sign extension, so byte -1
         * counts as 255. i + 1 must lie inside the array.
         */
        @JvmStatic
        fun readUnsignedShortLe(i: Int, bs: ByteArray): Int {
            val a = bs[i].toInt() and 255
            val b = bs[i + 1].toInt() and 255
            return a or (b shl 8)
        }

        /**
         * Maps a split apk file name to its split config name; the base split maps to an empty string.
         */
        @JvmStatic
        fun getSplitConfigName(file: File): String {
            if (!file.name.endsWith(".apk")) {
                throw IllegalArgumentException("Non-apk found in splits directory.")
            }
            // Strips an optional underscore-digits suffix with the extension, e.g.
            // "base-master_2.apk" becomes "base-master", which then maps to the empty string.
            val name = file.name.replaceFirst(Regex("(_\\d+)?\\.apk"), "")
            return when {
                name.equals("base-master") -> ""
                name.equals("base-main") -> ""
                // Examples: "base-xxhdpi" becomes "config.xxhdpi", "feature-en" becomes
                // "feature.config.en", and "feature-master" becomes "feature.config.master" and
                // then "feature".
                name.startsWith("base-") -> name.replace("base-", "config.")
                else -> name.replace("-", ".config.")
                        .replace(".config.master", "")
                        .replace(".config.main", "")
            }
        }

        @JvmStatic
        fun newBuilder(): NodeBuilder = NodeBuilder(null)

        /**
         * Builds the message for a value already known to be out of range: a negative value is
         * reported as negative, otherwise as above the size, e.g. ("end index", 7, 5) gives "end
         * index (7) must not be greater than size (5)". A negative size throws
         * IllegalArgumentException instead of returning.
         */
        @JvmStatic
        fun describeIndexError(i: Int, i1: Int, s: String): String {
            return when {
                i < 0 -> String.format("%s (%s) must not be negative", s, i)
                i1 >= 0 -> String.format(
                    "%s (%s) must not be greater than size (%s)", s, i, i1
                )
                else -> throw IllegalArgumentException("negative size: $i1")
            }
        }

        @JvmStatic
        fun cancelJob(f: CoroutineContext, e: CancellationException) {
            f[Job]?.cancel(e)
        }

        /**
         * Valid indexes are 0 to i1 - 1. For i = 5 and i1 = 5 it throws IndexOutOfBoundsException
         * with "index (5) must be less than size (5)". A non-negative index with a negative size
         * throws IllegalArgumentException while the message is built.
         */
        @JvmStatic
        fun checkElementIndex(i: Int, i1: Int) {
            if (i < 0 || i >= i1) {
                throw IndexOutOfBoundsException(
                    when {
                        i >= 0 -> when {
                            i1 < 0 -> throw IllegalArgumentException("negative size: $i1")
                            else -> String.format(
                                "%s (%s) must be less than size (%s)",
                                "index",
                                i,
                                i1
                            )
                        }
                        else -> String.format("%s (%s) must not be negative", "index", i)
                    }
                )
            }
        }

        @JvmStatic
        fun checkPositionIndexes(i: Int, i1: Int, i2: Int) {
            // Passes when 0 <= start <= end <= size. For start 2, end 1 and size 5 the message is
            // "end index (1) must not be less than start index (2)". A start outside 0..size is
            // reported before the end is looked at.
            if (i < 0 || i1 < i || i1 > i2) {
                throw IndexOutOfBoundsException(
                    when {
                        i >= 0 && i <= i2 -> when {
                            i1 >= 0 && i1 <= i2 -> String.format(
                                "end index (%s) must not be less than start index (%s)",
                                i1,
                                i
                            )
                            else -> describeIndexError(i1, i2, "end index")
                        }
                        else -> describeIndexError(i, i2, "start index")
                    }
                )
            }
        }

        /**
         * Returns 0 when the permission and its app op are granted, -1 when the permission is
         * denied and -2 when the app op is denied.
         */
        @JvmStatic
        fun checkAppOpPermission(context: Context, s: String): Int {
            var packageName: String?
            val myPid = Process.myPid()
            val myUid = Process.myUid()
            packageName = context.packageName
            // -1 is PackageManager.PERMISSION_DENIED, so a denied permission returns -1 before any
            // app op is checked.
            if (context.checkPermission(s, myPid, myUid) == -1) return -1
            // A permission with no app op needs only the permission itself, so it counts as
            // granted.
            val op = AppOpsManager.permissionToOp(s) ?: return 0
            if (packageName == null) {
                val packagesForUid: Array<String>? = context.packageManager.getPackagesForUid(myUid)
                // With no package name and no package for this uid there is nothing to check the
                // op against, so it reports a denied permission.
                if (packagesForUid == null || packagesForUid.size <= 0) return -1
                packageName = packagesForUid[0]
            }
            val myUid2 = Process.myUid()
            val packageName2 = context.packageName
            // When the uid and package are this app's own, API 29 and later check the op for the
            // calling uid and then for this uid with its op package name; in every other case the
            // op is noted through noteProxyOpNoThrow.
            val mode = if (myUid2 == myUid && ObjectsCompat.equals(
                    packageName2, packageName
                )
            ) if (Build.VERSION.SDK_INT >= 29) {
                val appOpsManager = context.getSystemService(AppOpsManager::class.java)
                var result = appOpsManager.checkOpNoThrow(
                    op, Binder.getCallingUid(), packageName
                )
                // 0 is AppOpsManager.MODE_ALLOWED; the second check runs only when the first one
                // allowed the op.
                if (result == 0) {
                    result = appOpsManager.checkOpNoThrow(
                        op, myUid, context.opPackageName
                    )
                }
                result
            } else context.getSystemService(AppOpsManager::class.java).noteProxyOpNoThrow(
                op, packageName
            ) else context.getSystemService(AppOpsManager::class.java).noteProxyOpNoThrow(op, packageName)
            // Every mode other than allowed, including ignored, errored and default, maps to -2.
            return if (mode != 0) -2 else 0
        }

        @JvmStatic
        fun loadInternalUrl(str: String?, str2: String?, webView: WebView?, context: Context?) {
            // With any argument missing it only logs which ones are null (as booleans) and loads
            // nothing.
            if (str == null || str2 == null || webView == null || context == null) {
                Logger2.error(
                    "Missing argument url %s, anchor %s, webView %s, context %s",
                    str == null,
                    str2 == null,
                    webView == null,
                    context == null
                )
            } else {
                // The URL is loaded unchanged when it starts with neither "file:" (any case) nor
                // "/", when the client is not a WebViewClientBase, or when it contains
                // "android_asset".
                val absoluteUrl: String = if (!str.startsWith("file:", true) && !str.startsWith("/", false)
                        || webView.webViewClient !is WebViewClientBase || str.contains("android_asset")) {
                    Logger2.debug("Loading external url: $str")
                    str
                } else {
                    val filesIndex = str.indexOf("files/")
                    val prefixRemoved = if (filesIndex != -1) {
                        // keep only the part after "files/"
                        str.substring(filesIndex + "files/".length)
                    } else {
                        Logger2.error("Not the expected path, missing 'files' %s", str)
                        // This return leaves the whole function, so the WebView loads nothing.
                        return
                    }
                    val lastSlash = prefixRemoved.lastIndexOf("/")
                    if (lastSlash == -1) {
                        // A path such as ".../files/index.html" leaves "index.html" with no slash,
                        // so there is no subfolder and nothing is loaded.
                        Logger2.error("URL missing file name section %s", prefixRemoved)
                        return
                    }
                    val subFolder = prefixRemoved.substring(0, lastSlash)
                    val fileName = prefixRemoved.substring(lastSlash + 1)

                    val directory = File(context.filesDir, subFolder)
                    val localPrefix = "/$subFolder/"
                    val paths = ArrayList<LocalFileLoader.PathMatcher>()
                    paths.add(
                        LocalFileLoader.PathMatcher(
                            localPrefix, LocalFileLoader.StoragePathHandler(
                                context.applicationContext, directory
                            )
                        )
                    )
                    val handler = LocalFileLoader(paths)
                    (webView.webViewClient as WebViewClientBase).assetLoader = handler
                    // str2 is appended verbatim after the built URL, so it must carry its own "#"
                    // or "?".
                    val internalUrl = Uri.Builder()
                            .scheme("https")
                            .authority("appassets.androidplatform.net")
                            .appendPath(subFolder)
                            .appendPath(fileName)
                            .build().toString() + str2
                    Logger2.debug("Loading internal url: $internalUrl")
                    internalUrl
                }

                webView.loadUrl(absoluteUrl)
            }
        }

        @JvmStatic
        fun findNavController(view: View): NavController {
            // Takes the first NavController found from view; throws when there is none.
            val controller: NavController? = try {
                Navigation.findNavController(view)
            } catch (e: IllegalStateException) {
                // The library's exception is dropped so that the one thrown below names the view.
                null
            }
            return controller
                    ?: throw IllegalStateException("View $view does not have a NavController set")
        }

        @JvmStatic
        fun createWebViewIntent(context: Context?, integer: Int?): Intent {
            val configTag = ConfigTag.AndroidCompatibleSensorUrl
            Logger2.debug("Loading ConfigTag: $configTag")
            val url = App.configuration.getString(configTag)
            Logger2.debug("Loading URL: $url")
            // A null context gives a null title.
            val title = context?.getString((integer ?: 0))
            Logger2.debug("Loading URL: $url; With Alternate Title: $title")
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra("url", url)
            intent.putExtra("alternate_title", title)
            // The assignment replaces any other flags; the new-task flag lets a non-activity
            // context start the intent.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            return intent
        }

        @JvmStatic
        fun openCompatibleSensorUrl(uy: Activity?) {
            val configTag = ConfigTag.AndroidCompatibleSensorUrl
            Logger2.debug("Loading ConfigTag: $configTag")
            val intent = createWebViewIntent(
                uy, com.freestylelibre.app.es.R.string.helpItemTitleCompatibleSensors
            )
            // With a null activity the intent is still built but never started.
            uy?.startActivity(intent)
        }

        @JvmStatic
        fun setHintFromParent(connection: InputConnection?, info: EditorInfo, view: View) {
            // Leaves an existing hint alone, and does nothing without a connection.
            if (connection == null || info.hintText != null) {
                return
            }
            // Take the hint from the nearest parent that provides one
            var parent: ViewParent? = view.parent
            // Stops at the first parent that is not a View, leaving the hint unset if no TextInputLayout
            // ancestor exists.
            while (parent is View) {
                if (parent is TextInputLayout) {
                    val label = parent.hint
                    // The label is copied even when it is null, and the walk still stops at this
                    // first TextInputLayout.
                    info.hintText = label
                    break
                }
                parent = parent.parent
            }
        }

        @JvmStatic
        fun resumeWithResult(ml: ResumableTask, r: ResumableContinuation<Any?>, z: Boolean) {
            val k = ml.k()
            val e = ml.e(k)
            // The value passed on is a failure Result when ml.e returns an exception, otherwise
            // whatever ml.h returns for the same k.
            val y: Any? = if (e != null) Result.failure<Any?>(e) else ml.h(k)
            // When z is false the value goes straight to r.g, with no thread-context handling.
            if (!z) {
                r.g(y)
                return
            }

            // Here r must be a DispatchedResume; any other type throws ClassCastException.
            val kl = r as DispatchedResume<Any?>
            val continuation = kl.y
            val a = kl.A
            val f = continuation.c()
            val b = ThreadContextKeeper.b(f, a)
            // The state from ThreadContextKeeper.b is restored in finally even if resuming throws; it is skipped
            // only when completion exists and a0() is false.
            val completion: UndispatchedCompletion? = if (b !== ThreadContextKeeper.a) {
                UndispatchedCompletions.b(continuation, f, b)
            } else {
                null
            }
            try {
                kl.y.g(y)
            } finally {
                if (completion == null || completion.a0()) {
                    ThreadContextKeeper.a(f, b)
                }
            }
        }
    }

    override fun a(): Any? {
        return SharedValueHolder.v.a().d()
    }

    @Throws(FileNotFoundException::class)
    override fun source(file: File): Source {
        return FileInputStream(file).source()
    }

    /**
     * Opens with truncation; if the open fails with FileNotFoundException, the parent directories
     * are created and the open is tried once more, and a second failure propagates.
     */
    override fun sink(file: File): Sink {
        return try {
            FileOutputStream(file, false).sink()
        } catch (e: FileNotFoundException) {
            file.parentFile.mkdirs()
            FileOutputStream(file, false).sink()
        }
    }

    /**
     * Empties the directory recursively but keeps the directory itself. listFiles returns null for
     * a non-directory or an unreadable one, and the first file that cannot be deleted aborts with
     * the rest left in place.
     */
    override fun deleteContents(directory: File) {
        val files = directory.listFiles()
                ?: throw IOException("not a readable directory: $directory")
        for (file in files) {
            if (file.isDirectory) {
                deleteContents(file)
            }
            if (!file.delete()) {
                throw IOException("failed to delete $file")
            }
        }
    }

    /**
     * Reads the whole body as a string; anything other than exactly one character throws, e.g.
     * "ab" reports length 2.
     */
    override fun convert(o: ResponseBody): Char {
        val body: String = o.string()
        return if (body.length != 1) {
            throw IOException("Expected body of length 1 for Character conversion but was ${body.length}")
        } else {
            body[0]
        }
    }

    override fun exists(file: File): Boolean {
        return file.exists()
    }

    override fun rename(from: File, to: File) {
        // The target is deleted first so the rename can take its place; if renameTo then fails,
        // the old target is already gone.
        delete(to)
        if (!from.renameTo(to)) {
            throw IOException("failed to rename $from to $to")
        }
    }

    override fun delete(file: File) {
        // A file that is already missing is not an error; it throws only when delete fails and the
        // file still exists.
        if (!file.delete() && file.exists()) {
            throw IOException("failed to delete $file")
        }
    }

    override fun appendingSink(file: File): Sink {
        // Same recovery as sink, but it opens in append mode so existing content is kept.
        return try {
            FileOutputStream(file, true).sink()
        } catch (e: FileNotFoundException) {
            file.parentFile.mkdirs()
            FileOutputStream(file, true).sink()
        }
    }

    override fun size(file: File): Long {
        // File.length returns 0 for a missing file, so that case gives 0 rather than an error.
        return file.length()
    }

    /**
     * Each call returns a new empty set that keeps insertion order.
     */
    override fun construct(): Any = LinkedHashSet<Any?>()

    override fun o0(input: JsonNumberSource, f: Float): Any? {
        // Returns the product of the value from JsonNumbers.d and f, boxed as Any?.
        return JsonNumbers.d(input) * f
    }

    /**
     * These three callbacks ignore their arguments and do nothing.
     */
    override fun l(classDescriptor: MetadataElement) = Unit

    override fun e(tag: String, message: String) {

    }

    override fun f(event: MetadataElement) {
    }

    /**
     * It always throws AssertionError listing the set, so it never returns a MetadataType.
     */
    fun intersectionTypeError(types: LinkedHashSet<*>): MetadataType {
        throw AssertionError(
                "There should be no intersection type in existing descriptors, but found: "
                        + types.joinToString()
        )
    }
}
