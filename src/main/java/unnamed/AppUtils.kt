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

/**
 * One class backs several unrelated interfaces; the companion exposes separate instances under
 * different names.
 */
class AppUtils : d82, co2, bv0, ja4, y70, o44, zu4 {

    companion object {
        @JvmField
        val fileStreamFactory = AppUtils()
        @JvmField
        val directoryHelper = AppUtils()
        @JvmField
        val elevationAttr = intArrayOf(R.attr.elevation)
        @JvmField
        val sensorUrlLauncher = AppUtils()
        @JvmField
        val characterConverter = AppUtils()
        @JvmField
        val errorReporter = AppUtils()

        @JvmStatic
        fun serializerOf(type: zw1): KSerializer<*> {
            // If vl3.a yields no serializer, th.Z is used on the class of type; when type.b()
            // holds, the result is wrapped by yf.x.
            val serializer = ew.W(vl3.a, type) ?: th.Z(em4.R(type))
            return if (type.b()) yf.x(serializer) else serializer
        }

        @JvmStatic
        fun yf4.serializerFor(type: zw1): KSerializer<*> {
            val kClass = em4.R(type)
            // Lookup order is ew.W on this, then K0 by class, then th.Z; in the b() branch only
            // the first two results get the yf.x wrapper.
            val serializer = if (!type.b()) {
                ew.W(this, type) ?: (K0(kClass)
                        ?: th.Z(em4.R(type)))
            } else {
                ew.W(this, type)?.let { yf.x(it) }
                        ?: (K0(kClass)?.let { yf.x(it) }
                        ?: th.Z(em4.R(type)))
            }
            return serializer
        }

        @JvmStatic
        fun TextView.textChanges(): hz3 = hz3(this)

        @JvmStatic
        fun boldSpan(i: Int, s: String): SpannableString = SpannableString(
            s
        ).also { it.setSpan(StyleSpan(i), 0, hv3.N1(s) + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) }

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
            // Any file not ending in ".apk" is rejected.
            if (!file.name.endsWith(".apk")) {
                throw IllegalArgumentException("Non-apk found in splits directory.")
            }
            // Drops an optional "_<digits>" suffix and the extension, e.g. "base-master_2.apk"
            // becomes "base-master".
            val name = file.name.replaceFirst(Regex("(_\\d+)?\\.apk"), "")
            // Examples: "base-xxhdpi" gives "config.xxhdpi", "feature-xxhdpi" gives
            // "feature.config.xxhdpi", "feature-master" gives "feature".
            return when {
                name.equals("base-master") -> ""
                name.equals("base-main") -> ""
                name.startsWith("base-") -> name.replace("base-", "config.")
                else -> name.replace("-", ".config.")
                        .replace(".config.master", "")
                        .replace(".config.main", "")
            }
        }

        @JvmStatic
        fun newBuilder(): bp1 = bp1(null)

        @JvmStatic
        fun describeIndexError(i: Int, i1: Int, s: String): String {
            // Does not compare i with i1; callers use it only once the index is known to be out of
            // range. A negative size throws instead of returning a message.
            return when {
                i < 0 -> pr4.u("%s (%s) must not be negative", s, i)
                i1 >= 0 -> pr4.u(
                    "%s (%s) must not be greater than size (%s)", s, i, i1
                )
                else -> throw IllegalArgumentException("negative size: $i1")
            }
        }

        @JvmStatic
        fun cancelJob(f: f80, e: CancellationException) {
            // Does nothing when f has no element under yo1.b.u.
            f[yo1.b.u]?.C(e)
        }

        @JvmStatic
        fun checkElementIndex(i: Int, i1: Int) {
            // Valid range is 0 until i1, so an index equal to the size fails. A negative size with
            // a non-negative index throws IllegalArgumentException instead.
            if (i < 0 || i >= i1) {
                throw IndexOutOfBoundsException(
                    when {
                        i >= 0 -> when {
                            i1 < 0 -> throw IllegalArgumentException("negative size: $i1")
                            else -> pr4.u(
                                "%s (%s) must be less than size (%s)",
                                "index",
                                i,
                                i1
                            )
                        }
                        else -> pr4.u("%s (%s) must not be negative", "index", i)
                    }
                )
            }
        }

        @JvmStatic
        fun checkPositionIndexes(i: Int, i1: Int, i2: Int) {
            // Accepts 0 <= i <= i1 <= i2, so (2, 2, 5) is an empty but valid range. A bad start is
            // reported before a bad end, and both before wrong order.
            if (i < 0 || i1 < i || i1 > i2) {
                throw IndexOutOfBoundsException(
                    when {
                        i >= 0 && i <= i2 -> when {
                            i1 >= 0 && i1 <= i2 -> pr4.u(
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
            // -1 is PackageManager.PERMISSION_DENIED; the app op is never checked then.
            if (context.checkPermission(s, myPid, myUid) == -1) return -1
            // A permission with no app op counts as granted.
            val op = cf.d(s) ?: return 0
            if (packageName == null) {
                val packagesForUid: Array<String>? = context.packageManager.getPackagesForUid(myUid)
                // With no package for this uid, the result is the same as a denied permission.
                if (packagesForUid == null || packagesForUid.size <= 0) return -1
                packageName = packagesForUid[0]
            }
            val myUid2 = Process.myUid()
            val packageName2 = context.packageName
            // The API 29 path runs only when the uid and the context package match the chosen
            // package.
            val mode = if (myUid2 == myUid && po2.a(
                    packageName2, packageName
                )
            ) if (Build.VERSION.SDK_INT >= 29) {
                val appOpsManager = ef.c(context)
                var result = ef.a(
                    appOpsManager, op, Binder.getCallingUid(), packageName
                )
                // The own-uid check with ef.b(context) runs only if the calling-uid check returned
                // 0 (MODE_ALLOWED).
                if (result == 0) {
                    result = ef.a(
                        appOpsManager, op, myUid, ef.b(context)
                    )
                }
                result
            } else cf.c(
                cf.a(context, AppOpsManager::class.java), op, packageName
            ) else cf.c(cf.a(context, AppOpsManager::class.java), op, packageName)
            // Any mode other than MODE_ALLOWED, including the default mode, is reported as -2.
            return if (mode != 0) -2 else 0
        }

        @JvmStatic
        fun loadInternalUrl(str: String?, str2: String?, webView: WebView?, context: Context?) {
            // Logs which arguments were null and loads nothing.
            if (str == null || str2 == null || webView == null || context == null) {
                vz3.b(
                    "Missing argument url %s, anchor %s, webView %s, context %s",
                    str == null,
                    str2 == null,
                    webView == null,
                    context == null
                )
            } else {
                // Only "file:" or "/" URLs, with a WebViewClientBase client and no
                // "android_asset", are rewritten; others load unchanged.
                val absoluteUrl: String = if (!cv3.J1(str, "file:", true) && !cv3.J1(str, "/", false)
                        || webView.webViewClient !is WebViewClientBase || hv3.M1(str, "android_asset")) {
                    vz3.a("Loading external url: $str")
                    str
                } else {
                    // The part after "files/" is taken as a path under filesDir, e.g.
                    // ".../files/help/index.html" gives subFolder "help" and fileName
                    // "index.html".
                    val filesIndex = hv3.S1(str, "files/", 0, false, 6)
                    val prefixRemoved = if (filesIndex != -1) {
                        // keep only the part after "files/"
                        str.substring(filesIndex + "files/".length)
                    } else {
                        vz3.b("Not the expected path, missing 'files' %s", str)
                        return
                    }
                    val lastSlash = hv3.V1(prefixRemoved, "/", 6)
                    // With no slash after "files/" there is no subfolder, so nothing is loaded.
                    if (lastSlash == -1) {
                        vz3.b("URL missing file name section %s", prefixRemoved)
                        return
                    }
                    val subFolder = prefixRemoved.substring(0, lastSlash)
                    val fileName = prefixRemoved.substring(lastSlash + 1)

                    val directory = File(context.filesDir, subFolder)
                    // Maps "/help/" to filesDir/help; this replaces any asset loader the client
                    // had before.
                    val localPrefix = "/$subFolder/"
                    val paths = ArrayList<pe4.c>()
                    paths.add(
                        pe4.c(
                            localPrefix, pe4.a(
                                context.applicationContext, directory
                            )
                        )
                    )
                    val handler = pe4(paths)
                    (webView.webViewClient as WebViewClientBase).assetLoader = handler
                    // str2 is appended after build(), so Uri.Builder never encodes it, e.g.
                    // ".../help/index.html" + "#top".
                    val internalUrl = Uri.Builder()
                            .scheme("https")
                            .authority("appassets.androidplatform.net")
                            .appendPath(subFolder)
                            .appendPath(fileName)
                            .build().toString() + str2
                    vz3.a("Loading internal url: $internalUrl")
                    internalUrl
                }

                webView.loadUrl(absoluteUrl)
            }
        }

        @JvmStatic
        fun findNavController(view: View): nh2 {
            // Takes the first nh2 found from view; throws when there is none.
            val sequence = qk3.C0(gk3.x0(view, hi2.v), ii2.v)
            val iterator = mv0.a(sequence)
            val controller = (if (!iterator.hasNext()) null else iterator.next()) as nh2?
            return controller
                    ?: throw IllegalStateException("View $view does not have a NavController set")
        }

        @JvmStatic
        fun createWebViewIntent(context: Context?, integer: Int?): Intent {
            val configTag = ConfigTag.AndroidCompatibleSensorUrl
            vz3.a("Loading ConfigTag: $configTag")
            val url = App.configStore.getValue(configTag)
            vz3.a("Loading URL: $url")
            // Title is null when context is null; a null integer becomes resource id 0.
            val title = context?.getString((integer ?: 0))
            vz3.a("Loading URL: $url; With Alternate Title: $title")
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra("url", url)
            intent.putExtra("alternate_title", title)
            // NEW_TASK lets the intent start from a context that is not an activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            return intent
        }

        @JvmStatic
        fun openCompatibleSensorUrl(uy: DialogHost?) {
            val configTag = ConfigTag.AndroidCompatibleSensorUrl
            vz3.a("Loading ConfigTag: $configTag")
            val intent = createWebViewIntent(
                uy, com.freestylelibre.app.es.R.string.helpItemTitleCompatibleSensors
            )
            // Nothing starts when uy is null.
            uy?.startActivity(intent)
        }

        @JvmStatic
        fun setHintFromParent(connection: InputConnection?, info: EditorInfo, view: View) {
            // An existing hint is kept, and nothing changes without a connection.
            if (connection == null || info.hintText != null) {
                return
            }
            // Take the hint from the nearest parent that provides one
            var parent: ViewParent? = view.parent
            // Stops at the first parent that is not a View, leaving the hint unset if no lf4
            // ancestor exists.
            while (parent is View) {
                if (parent is lf4) {
                    val label = parent.a()
                    info.hintText = label
                    break
                }
                parent = parent.parent
            }
        }

        @JvmStatic
        fun resumeWithResult(ml: ml0, r: r70<Any?>, z: Boolean) {
            val k = ml.k()
            val e = ml.e(k)
            // A non-null e makes this a failure result; otherwise the value comes from ml.h(k).
            val y: Any? = if (e != null) th.y(e) else ml.h(k)
            if (!z) {
                r.g(y)
                return
            }

            val kl = r as kl0<Any?>
            val continuation = kl.y
            val a = kl.A
            val f = continuation.c()
            val b = oz3.b(f, a)
            // The state from oz3.b is restored in finally even if resuming throws; it is skipped
            // only when completion exists and a0() is false.
            val completion: o64? = if (b !== oz3.a) {
                g80.b(continuation, f, b)
            } else {
                null
            }
            try {
                kl.y.g(y)
            } finally {
                if (completion == null || completion.a0()) {
                    oz3.a(f, b)
                }
            }
        }
    }

    override fun a(): Any? {
        return ob5.v.a().d()
    }

    @Throws(FileNotFoundException::class)
    override fun b(file: File): zh1 {
        return ew.c0(FileInputStream(file))
    }

    /**
     * Truncates; k appends. Both retry once after creating missing parent directories, and a
     * second failure propagates.
     */
    override fun c(file: File): qs2 {
        return try {
            qs2(FileOutputStream(file, false), u04())
        } catch (e: FileNotFoundException) {
            file.parentFile.mkdirs()
            qs2(FileOutputStream(file, false), u04())
        }
    }

    /**
     * Deletes the contents recursively but keeps directory itself; the first failed delete throws
     * and leaves the rest.
     */
    override fun d(directory: File) {
        val files = directory.listFiles()
                ?: throw IOException("not a readable directory: $directory")
        for (file in files) {
            if (file.isDirectory) {
                d(file)
            }
            if (!file.delete()) {
                throw IOException("failed to delete $file")
            }
        }
    }

    override fun g(o: Any?): Any? {
        // o must be a vb3.
        val body: String = (o as vb3).f()
        // Exactly one character is required; "" or "ab" throws.
        return if (body.length != 1) {
            throw IOException("Expected body of length 1 for Character conversion but was ${body.length}")
        } else {
            body[0]
        }
    }

    override fun h(file: File): Boolean {
        return file.exists()
    }

    override fun i(from: File, to: File) {
        // The target is removed first so an existing file does not block renameTo.
        j(to)
        if (!from.renameTo(to)) {
            throw IOException("failed to rename $from to $to")
        }
    }

    override fun j(file: File) {
        // A file that is already gone counts as deleted.
        if (!file.delete() && file.exists()) {
            throw IOException("failed to delete $file")
        }
    }

    override fun k(file: File): qs2 {
        return try {
            qs2(FileOutputStream(file, true), u04())
        } catch (e: FileNotFoundException) {
            file.parentFile.mkdirs()
            qs2(FileOutputStream(file, true), u04())
        }
    }

    override fun m(file: File): Long {
        return file.length()
    }

    /**
     * LinkedHashSet keeps insertion order.
     */
    override fun k0(): Any = LinkedHashSet<Any?>()

    override fun o0(input: is1, f: Float): Any? {
        return kt1.d(input) * f
    }

    override fun l(classDescriptor: wz) = Unit

    override fun e(tag: String, message: String) {

    }

    override fun f(event: wz) {
    }

    fun intersectionTypeError(types: LinkedHashSet<*>): yz1 {
        // Always throws; the return type only satisfies callers.
        throw AssertionError(
                "There should be no intersection type in existing descriptors, but found: "
                        + e20.H0(types, null, null, null, null, 63)
        )
    }
}
