/*
 * Gathers many unrelated helpers into one open class and its companion. These cover the agreement
 * and consent screen flow, dialog and button styling, byte-level message authentication and key
 * specs, chart and geometry math, and small conversion and formatting utilities. In the agreement
 * flow, showAgreement stores a loading dialog on the controller and starts AgreementLoadTask.
 * applyRweConsent records the user's choice and then calls updateAgreementViews, which dismisses
 * that dialog, saves the agreement as accepted and fires the listener's accept callback.
 * poly1305Mac builds its 26-bit limbs through readLimb and readLittleEndian32 and writes its tag
 * with writeLittleEndian32. The only mutable shared state used here is the companion's reflection
 * cache for the view flags field, filled by the first setViewFlagBits call.
 */
package unnamed

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.app.AlertDialog
import android.content.res.Resources
import android.graphics.Typeface
import android.security.keystore.KeyGenParameterSpec
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleOwner as LifecycleHost
import androidx.lifecycle.lifecycleScope
import androidx.core.content.res.ResourcesCompat as FontLoader
import com.google.gson.internal.ObjectConstructor
import io.reactivex.Observer
import io.reactivex.internal.util.AtomicThrowable as ErrorCollector
import unnamed.AcceptanceController as AgreementView
import unnamed.CoroutineLauncher as CoroutineLaunchers
import unnamed.FeatureFlag as Feature
import unnamed.Logger2 as AppLog
import unnamed.WebViewAgreementClient as AgreementWebViewClient

import com.freestylelibre.app.es.R
import com.freestylelibre.penabstractionservice.nfc.results.PenData
import com.torvodor.app.core.App
import com.torvodor.app.jobs.ConsentResponseUploadJob
import com.novonordisk.digitalhealth.novopen.sdk.NovoPen
import com.novonordisk.digitalhealth.novopen.sdk.nfc.NovoPenConfigurationImpl

import java.io.Serializable
import java.lang.reflect.Field
import java.text.DecimalFormat
import java.util.Arrays
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException
import java.util.concurrent.atomic.AtomicInteger
import java.util.logging.Level
import java.util.logging.Logger

import kotlinx.serialization.KSerializer

private const val LOG_AGREEMENTS = "AGREEMENTS"

/**
 * An instance acts as a value supplier, a neighbor function over classifier supertypes, a map
 * factory and a view callback whose two hooks do nothing; INSTANCE and DEFAULT are two separate
 * instances.
 */
open class AgreementHelper : ValueSupplier, GraphSearch.Neighbors, ObjectConstructor<Any>, ViewCallback {

    /**
     * Writes into View's private flags field by reflection, clearing the bits under mask 0xc and
     * then ORing in value; value itself is not masked, so any other bits it carries are set too.
     * Example: flags 0b1110 with value 0b0100 gives (0b1110 and not 0xc) = 0b0010, then 0b0110.
     * The field lookup runs only on the first call.
     */
    open fun setViewFlagBits(value: Int, view: View) {
        if (!viewFlagsFieldReady) {
            try {
                val declared = View::class.java.getDeclaredField("mViewFlags")
                viewFlagsField = declared
                declared.isAccessible = true
            } catch (ignore: NoSuchFieldException) {
            }
            // Set outside the try so that a missing field is remembered: later calls skip the
            // lookup, find a null field and return without touching the view.
            viewFlagsFieldReady = true
        }
        val field = viewFlagsField
        if (field != null) {
            try {
                val flags = field.getInt(view)
                // An IllegalAccessException is swallowed and leaves the view's flags unchanged.
                field.setInt(view, value or (flags and 0xc.inv()))
            } catch (ignore: IllegalAccessException) {
            }
        }
    }

    override fun get(): Any? {
        // reading the field initialises its class
        FlagDefinitions.ALL
        // The value comes from ConfigFlags' supplier, read only after FlagDefinitions is loaded.
        return ConfigFlags.INSTANCE.get().currentValue()
    }

    override fun neighbors(node: Any?): Iterable<*> {
        // node must be a ClassifierNode or the cast throws ClassCastException; the supertypes are
        // mapped lazily, so SupertypeMapper runs again on each traversal of the returned iterable.
        val supertypes = (node as ClassifierNode).typeConstructor.supertypes
        return supertypes.asSequence().map(SupertypeMapper.INSTANCE).asIterable()
    }

    override fun construct(): Any {
        // Each call returns a new, empty map that keeps insertion order.
        return LinkedHashMap<Any?, Any?>()
    }

    override fun onView(view: View) {}

    override fun onDone() {}

    companion object {
        /**
         * Cached handle for the flags field. It is null both before the first lookup and when the
         * field does not exist, and viewFlagsFieldReady tells those two cases apart.
         */
        @JvmField
        var viewFlagsField: Field? = null

        @JvmField
        var viewFlagsFieldReady = false

        @JvmField
        var sharedState: SharedState? = null

        @JvmField
        var sharedConfig: SharedConfig? = null

        @JvmField
        val NO_DECISION = NamedSymbol("NO_DECISION")

        @JvmField
        val INSTANCE = AgreementHelper()

        @JvmField
        val EMPTY_SERIALIZERS = emptyArray<KSerializer<*>>()

        @JvmField
        val CALENDAR_ATTRS = intArrayOf(
            android.R.attr.background, R.attr.tsquare_dayBackground, R.attr.tsquare_dayTextColor,
            R.attr.tsquare_displayHeader, R.attr.tsquare_dividerColor, R.attr.tsquare_headerTextColor,
            R.attr.tsquare_titleTextColor
        )

        @JvmField
        val DEFAULT = AgreementHelper()

        /**
         * Has 33 entries that line up index by index with EVENT_NAME_ABBREVIATIONS. For example,
         * "ad_click" pairs with "_ac" and "error" with "_err", the four store refund and
         * subscription names pair with themselves, and both campaign names pair with "_cmp". Keep
         * both arrays the same length and order when editing.
         */
        @JvmField
        val EVENT_NAMES = arrayOf(
            "ad_activeview", "ad_click", "ad_exposure", "ad_query", "ad_reward",
            "adunit_exposure", "app_background", "app_clear_data", "app_exception", "app_remove", "app_store_refund",
            "app_store_subscription_cancel", "app_store_subscription_convert", "app_store_subscription_renew",
            "app_upgrade", "app_update", "ga_campaign", "error", "first_open", "first_visit", "in_app_purchase",
            "notification_dismiss", "notification_foreground", "notification_open", "notification_receive", "os_update",
            "session_start", "session_start_with_rollout", "user_engagement", "ad_impression", "screen_view",
            "ga_extra_parameter", "firebase_campaign"
        )

        @JvmField
        val AD_IMPRESSION_EVENT_NAMES = arrayOf("ad_impression")

        /**
         * "_cmp" occurs twice, at the positions of "ga_campaign" and of the last campaign name, so
         * a lookup from abbreviation back to name by first match yields "ga_campaign".
         */
        @JvmField
        val EVENT_NAME_ABBREVIATIONS = arrayOf(
            "_aa", "_ac", "_xa", "_aq", "_ar", "_xu", "_ab", "_cd", "_ae", "_ui",
            "app_store_refund", "app_store_subscription_cancel", "app_store_subscription_convert",
            "app_store_subscription_renew", "_ug", "_au", "_cmp", "_err", "_f", "_v", "_iap", "_nd", "_nf", "_no",
            "_nr", "_ou", "_s", "_ssr", "_e", "_ai", "_vs", "_ep", "_cmp"
        )

        @JvmField
        val ECOMMERCE_EVENT_NAMES = arrayOf(
            "purchase", "refund", "add_payment_info", "add_shipping_info", "add_to_cart",
            "add_to_wishlist", "begin_checkout", "remove_from_cart", "select_item", "select_promotion", "view_cart",
            "view_item", "view_item_list", "view_promotion", "ecommerce_purchase", "purchase_refund",
            "set_checkout_option", "checkout_progress", "select_content", "view_search_results"
        )

        /**
         * Delivers at most one terminal error. addThrowable returns false once the collector has
         * been terminated, and only the caller that moves wip from 0 emits. terminate() hands over
         * the gathered error and closes the collector. Because wip is only incremented here, a
         * later call still adds its error but never emits.
         */
        @JvmStatic
        fun onError(observer: Observer<*>, error: Throwable, wip: AtomicInteger, errors: ErrorCollector) {
            if (errors.addThrowable(error) && wip.getAndIncrement() == 0) {
                observer.onError(errors.terminate())
            }
        }

        @JvmStatic
        fun applyRweConsent(agreement: AgreementView, isOptIn: Boolean) {
            // With no activity, analytics is null and no event is sent; whether preferences are
            // written then depends on getPreferencesEditor, and a null editor skips the write.
            val activity = agreement.activity
            val analytics = activity?.analytics
            val preferences = IntentFactory.getPreferencesEditor(activity, false)
            preferences?.apply {
                // The choice is stored before the upload is scheduled; apply() writes the
                // preferences asynchronously.
                putBoolean("did_user_accept_rwe", isOptIn)
                apply()
            }
            val action = if (isOptIn) {
                "consent_optin"
            } else {
                "consent_optout"
            }
            analytics?.run {
                // Sends consent_optin or consent_optout with consent_type "rwe" and sets the
                // consent_rwe user property to "true" or "false" to match; nothing is sent if
                // createEvent returns null.
                createEvent(action)?.run {
                    putParam("consent_type", "rwe")
                    if ("rwe" == "rwe") {
                        analytics?.setUserProperty("consent_rwe", if (action == "consent_optin") "true" else "false")
                    }
                    send()
                }
            }
            AppLog.debug("Opted in to RWE? $isOptIn")
            // Only a pending first start is advanced to FIRST_START_II; any other status is left
            // as it is.
            if (App.firstStart.isPending()) {
                App.firstStart.setStatus(FirstStartStatus.FIRST_START_II)
            }
            val appContext = agreement.activity?.applicationContext
            // The application context is passed as is, so it may be null if the activity is gone.
            ConsentResponseUploadJob.Companion.scheduleUpload(appContext, ConsentResponseUploadJob.ConsentType.RWE, isOptIn, false)
            // Both opt-in and opt-out end here, so either answer closes the dialogs, saves the
            // agreement as accepted and calls onAcceptClicked.
            updateAgreementViews(agreement)
        }

        // Pads the set with an empty animator lasting as long as the longest one.
        @JvmStatic
        fun playTogetherWithTotalDuration(set: AnimatorSet, animators: ArrayList<Animator>) {
            // Each animator ends at its duration plus start delay; for example, 300 ms delayed by
            // 100 ms and 200 ms with no delay give a 400 ms padding. The padding is inserted at
            // index 0 of the caller's own list, so the list grows by one and every other index
            // shifts up.
            val size = animators.size
            var totalDuration = 0L
            for (i in 0 until size) {
                val animator = animators[i]
                val startDelay = animator.startDelay
                totalDuration = Math.max(totalDuration, animator.duration + startDelay)
            }
            val padding: Animator = ValueAnimator.ofInt(0, 0)
            padding.duration = totalDuration
            animators.add(0, padding)
            set.playTogether(animators)
        }

        @JvmStatic
        fun setFontRegular(button: Button) {
            // A missing font resource is only logged as a warning and leaves the current typeface
            // in place; the text size is set to 16 sp in either case.
            val typeface: Typeface? = try {
                FontLoader.getFont(button.context, R.font.source_sans_pro_regular)
            } catch (e: Resources.NotFoundException) {
                AppLog.warn("setFontRegular")
                null
            }
            if (typeface != null) {
                button.setTypeface(typeface, 0)
            }
            button.setTextSize(16.0f)
        }

        @JvmStatic
        fun setFontSemibold(view: TextView, largeText: Boolean) {
            // Unlike setFontRegular, a missing font is logged as an error with its exception, and
            // the size changes only when largeText is true.
            val typeface: Typeface? = try {
                FontLoader.getFont(view.context, R.font.source_sans_pro_semibold)
            } catch (e: Resources.NotFoundException) {
                AppLog.error(e, "setFontSemibold")
                null
            }
            if (typeface != null) {
                view.setTypeface(typeface, 0)
            }
            if (largeText) {
                view.setTextSize(16.0f)
            }
        }

        @JvmStatic
        fun showAgreement(agreementView: AgreementView?, fragment: AgreementFragment) {
            // With a null controller only the log line is written. The loading dialog builder goes
            // to the web view client before it is built into the AlertDialog stored on the
            // controller, which updateAgreementViews later dismisses. The title is resolved only
            // when an agreement is set, and AgreementLoadTask then runs in the controller's scope.
            logAgreement(null, "AgreementView.showAgreement()")
            if (agreementView != null) {
                val loading = DialogFactory.loadingDialog(agreementView.activity, R.string.loading, 24)
                val webView = agreementView.webView
                if (webView != null) {
                    webView.webViewClient = AgreementWebViewClient(
                        agreementView.activity,
                        loading,
                        agreementView.agreement?.let { agreementView.activity?.getString(it.title) },
                        agreementView.webView,
                        isHipaaAgreement(agreementView.agreement),
                        agreementView.checkBox,
                        agreementView.textView,
                        agreementView.radioGroup,
                        agreementView.scope
                    )
                }
                agreementView.loadingDialog = loading.buildAlertDialog()
                CoroutineLaunchers.launch(agreementView.scope, null, AgreementLoadTask(agreementView, agreementView, null), 3)
            }
        }

        @JvmStatic
        fun writeLittleEndian32(output: ByteArray, offset: Int, value: Long) {
            // Writes the low 32 bits of value, least significant byte first, into output[offset]
            // through output[offset + 3]; any higher bits are dropped. Example: 0x1_0A0B0C0D
            // writes 0D 0C 0B 0A.
            var remaining = value
            var i = 0
            while (i < 4) {
                output[offset + i] = (remaining and 0xffL).toByte()
                i++
                remaining = remaining shr 8
            }
        }

        @JvmStatic
        fun NovoPen.toPenData(): PenData = PenData(
            this.systemId,
            (novoPenConfiguration as NovoPenConfigurationImpl).manufacturer,
            (novoPenConfiguration as NovoPenConfigurationImpl).model,
            null,
            this.color.toString(),
            serialNumber,
            (novoPenConfiguration as NovoPenConfigurationImpl).softwareRevision,
            (novoPenConfiguration as NovoPenConfigurationImpl).hardwareRevision
        )

        @JvmStatic
        fun wrapWithDefault(source: Source): SourceWrapper<*> {
            // Each call makes a new wrapper pairing source with DefaultStrategy's shared instance.
            return SourceWrapper(DefaultStrategy.INSTANCE, source)
        }

        @JvmStatic
        fun toWrapperClass(c: Class<*>): Class<*> {
            // Maps each of the eight primitive classes and void to its boxed class. Any other
            // class, boxed ones included, comes back unchanged. Examples: int gives Integer, and
            // String gives String.
            if (c == Int::class.javaPrimitiveType) {
                return Int::class.javaObjectType
            }
            if (c == Float::class.javaPrimitiveType) {
                return Float::class.javaObjectType
            }
            if (c == Byte::class.javaPrimitiveType) {
                return Byte::class.javaObjectType
            }
            if (c == Double::class.javaPrimitiveType) {
                return Double::class.javaObjectType
            }
            if (c == Long::class.javaPrimitiveType) {
                return Long::class.javaObjectType
            }
            if (c == Char::class.javaPrimitiveType) {
                return Char::class.javaObjectType
            }
            if (c == Boolean::class.javaPrimitiveType) {
                return Boolean::class.javaObjectType
            }
            if (c == Short::class.javaPrimitiveType) {
                return Short::class.javaObjectType
            }
            return if (c == Void.TYPE) Void::class.java else c
        }

        @JvmStatic
        fun valueForIndex(index: Int): Int {
            // Returns index + 1 for indices 0 through 5 and 1 for any other index. Examples: 2
            // gives 3, while 6 and -1 both give 1.
            val values = intArrayOf(1, 2, 3, 4, 5, 6)
            for (value in values) {
                if (value - 1 == index) {
                    return value
                }
            }
            return 1
        }

        @JvmStatic
        fun joinWithColon(first: String, second: String?): String {
            // A null second part is written as "null", and the builder is sized to fit exactly.
            // Example: ("a", null) gives "a:null".
            val length = second.toString().length
            return StringBuilder(first.length + 1 + length).append(first).append(":").append(second).toString()
        }

        @JvmStatic
        fun ValueSource.wrapSerializable(): ValueSource = when (this) {
            is NonSerializableCachingValueSource, is CachingValueSource -> this
            is Serializable -> CachingValueSource(this)
            else -> NonSerializableCachingValueSource(this)
        }

        @JvmStatic
        fun checkProvidedNotNull(`object`: Any?) {
            // Non-null values return normally; null throws a NullPointerException with a fixed
            // message.
            if (`object` == null) {
                throw NullPointerException(
                    "Cannot return null from a non-@Nullable @Provides method"
                )
            }
        }

        @JvmStatic
        fun joinWithColons(first: String, second: String?, third: String?): String {
            // Works like joinWithColon with three parts, so null parts also print as "null".
            // Example: ("a", "b", null) gives "a:b:null".
            val length = second.toString().length
            val length1 = third.toString().length
            return StringBuilder(first.length + 2 + length + length1).append(first).append(":").append(second).append(":")
                .append(third).toString()
        }

        @JvmStatic
        fun updateAgreementViews(agreementView: AgreementView) {
            // Each dialog that is set is closed through UiUtils.dismissSafely, including the
            // loading dialog stored by showAgreement.
            val loadingDialog = agreementView.loadingDialog
            if (loadingDialog != null) {
                UiUtils.dismissSafely(loadingDialog)
            }
            val alertDialog = agreementView.alertDialog
            if (alertDialog != null) {
                UiUtils.dismissSafely(alertDialog)
            }
            // reading the field initialises its class
            TextPatterns.PATTERN
            val showPrivacyNotice: Boolean
            // With HipaaAuth enabled, the privacy-notice case is ignored and the web view is
            // visible only for a HIPAA agreement. With it disabled, a privacy notice also shows
            // it. INVISIBLE keeps the view's layout space.
            if (!App.features.isEnabled(Feature.HipaaAuth)) {
                val agreement = agreementView.agreement
                AppLog.debug("Is ${agreement?.type} privacy notice ${agreement?.type == AgreementType.PRIVACY_NOTICE}")
                showPrivacyNotice = agreement?.type == AgreementType.PRIVACY_NOTICE
            } else {
                showPrivacyNotice = false
            }
            if (!isHipaaAgreement(agreementView.agreement) && !showPrivacyNotice) {
                agreementView.webView?.visibility = View.INVISIBLE
            } else {
                agreementView.webView?.visibility = View.VISIBLE
            }

            val version = agreementView.agreementVersion
            // A version of 0 is raised to 1 before saving, so 0 is never saved; the log first
            // prints 0 and then 1.
            if (version == 0) {
                logAgreement(version, "agreementVersion=")
                logAgreement(++agreementView.agreementVersion, "agreementVersion=")
            }

            logAgreement(agreementView.agreementVersion, "AgreementVersion=")
            // acceptedVersion is read before the save, so both the {pre} and {post} log lines
            // print this earlier value.
            val acceptedVersion = agreementView.agreement?.getAcceptedVersion(agreementView.activity)
            logAgreement(null, "acceptedAgreement: {pre} agreement=${agreementView.agreement}; acceptedVersion=$acceptedVersion; agreementVersion=${agreementView.agreementVersion}; appLocale=${agreementView.appLocale}")
            // Nothing is saved when no agreement is set, but the listener below is still notified.
            agreementView.agreement?.saveAccepted(agreementView.agreementVersion, agreementView.activity, agreementView.appLocale)
            logAgreement(null, "acceptedAgreement: {post} agreement=${agreementView.agreement}; acceptedVersion=$acceptedVersion; agreementVersion=${agreementView.agreementVersion}; appLocale=${agreementView.appLocale}")
            agreementView.listener?.onAcceptClicked()
        }

        @JvmStatic
        @Throws(InterruptedException::class, ExecutionException::class)
        fun await(task: PendingTask?): Any? {
            // Blocks the calling thread until the task completes, unless it already has. Each
            // listener registration is followed by notifyIfComplete, so a task finishing during
            // registration still releases the latch. On success it returns the result, or throws
            // TaskExecutionException if an exception is recorded. Otherwise it throws
            // ExecutionException wrapping the task's exception.
            if (task == null) {
                throw NullPointerException("Task must not be null")
            }
            val complete = synchronized(task.lock) { task.complete }
            if (!complete) {
                val waiter = LatchListener()
                val executor = TaskExecutors.DEFAULT
                task.listeners.add(SuccessListenerEntry(executor, waiter))
                task.notifyIfComplete()
                task.listeners.add(FailureListenerEntry(executor, waiter))
                task.notifyIfComplete()
                (waiter.latch as CountDownLatch).await()
            }
            if (task.isSuccessful()) {
                synchronized(task.lock) {
                    if (!task.complete) {
                        throw IllegalStateException("Task is not yet complete")
                    }
                    val exception = task.exception
                    if (exception != null) {
                        throw TaskExecutionException(exception)
                    }
                    return task.result
                }
            }
            val exception = synchronized(task.lock) { task.exception }
            throw ExecutionException(exception)
        }

        // Poly1305 authenticator of data under a 32-byte key.
        @JvmStatic
        fun poly1305Mac(key: ByteArray, data: ByteArray): ByteArray {
            // Key bytes 0 to 15 give r and bytes 16 to 31 give s, which is added at the end. r is
            // split into five 26-bit limbs read at byte offsets 0, 3, 6, 9 and 12 with shifts 0 to
            // 8, that is bits 0, 26, 52, 78 and 104. The masks also clear the bits Poly1305
            // requires cleared in r.
            if (key.size != 32) {
                throw IllegalArgumentException("The key length in bytes must be 32.")
            }
            val r0 = readLimb(0, 0, key) and 0x3ffffffL
            val r1 = readLimb(3, 2, key) and 0x3ffff03L
            val r2 = readLimb(6, 4, key) and 0x3ffc0ffL
            val r3 = readLimb(9, 6, key) and 0x3f03fffL
            val r4 = readLimb(12, 8, key) and 0xfffffL
            // Because 2^130 is congruent to 5 modulo 2^130 − 5, parts of a product that land above
            // 2^130 fold back into lower limbs multiplied by 5, hence these precomputed s values.
            val s1 = r1 * 5L
            val s2 = r2 * 5L
            val s3 = r3 * 5L
            val s4 = r4 * 5L
            // With empty data the loop never runs, h stays 0 and the tag equals s.
            val block = ByteArray(17)
            var h1 = 0L
            var offset = 0
            var h2 = 0L
            var h3 = 0L
            var h4 = 0L
            var h0 = 0L
            while (offset < data.size) {
                // The 17-byte buffer is reused across blocks, so a short last block has its stale
                // tail cleared. A full block sets byte 16 to 1, which enters the top limb as bit
                // 24, that is 2^128. A 5-byte final block holds data in bytes 0 to 4, 1 in byte 5
                // and zeros up to byte 16.
                var count = Math.min(16, data.size - offset)
                System.arraycopy(data, offset, block, 0, count)
                block[count] = 1
                if (count != 16) {
                    count++
                    Arrays.fill(block, count, 17, 0.toByte())
                }
                val m0 = readLimb(0, 0, block) + h0
                val m1 = readLimb(3, 2, block) + h1
                val m2 = readLimb(6, 4, block) + h2
                val m3 = readLimb(9, 6, block) + h3
                val m4 = h4 + (readLimb(12, 8, block) or (block[16].toLong() shl 24))
                // h is added to the block's limbs and multiplied by r limb by limb; each d passes
                // its bits above 26 on to the next. With limbs near 26 bits, every sum fits in a
                // 64-bit Long.
                val d0 = m4 * s1 + (m3 * s2 + (m2 * s3 + (m1 * s4 + m0 * r0)))
                val d1 = m4 * s2 + (m3 * s3 + (m2 * s4 + (m1 * r0 + m0 * r1))) + (d0 shr 26)
                val d2 = m4 * s3 + (m3 * s4 + (m2 * r0 + (m1 * r1 + m0 * r2))) + (d1 shr 26)
                val d3 = m4 * s4 + (m3 * r0 + (m2 * r1 + (m1 * r2 + m0 * r3))) + (d2 shr 26)
                val d4 = m4 * r0 + (m3 * r1 + (m2 * r2 + (m1 * r3 + m0 * r4))) + (d3 shr 26)
                h4 = d4 and 0x3ffffffL
                // The carry out of the top limb is multiplied by 5 and added to limb 0. The small
                // carry this leaves goes into h1, which may briefly exceed 26 bits until the next
                // round or the final reduction.
                val carry = (d4 shr 26) * 5L + (d0 and 0x3ffffffL)
                offset += 16
                h2 = d2 and 0x3ffffffL
                h3 = d3 and 0x3ffffffL
                h0 = carry and 0x3ffffffL
                h1 = (d1 and 0x3ffffffL) + (carry shr 26)
            }
            // Propagates the carries once more so every limb fits in 26 bits, folding the top
            // carry back into limb 0 times 5.
            val t2 = h2 + (h1 shr 26)
            val g2 = t2 and 0x3ffffffL
            val t3 = h3 + (t2 shr 26)
            val g3 = t3 and 0x3ffffffL
            val t4 = h4 + (t3 shr 26)
            val g4 = t4 and 0x3ffffffL
            val t0 = (t4 shr 26) * 5L + h0
            val g0 = t0 and 0x3ffffffL
            val g1 = (h1 and 0x3ffffffL) + (t0 shr 26)
            // Computes f = h + 5 − 2^130 limb by limb; 67108864 is 2^26, taken from the top limb.
            // A negative f4 means h was already below 2^130 − 5, so select becomes all ones and
            // keeps g; otherwise the keep mask picks f, without a branch.
            val f0 = g0 + 5L
            val f1 = (f0 shr 26) + g1
            val f2 = g2 + (f1 shr 26)
            val f3 = g3 + (f2 shr 26)
            val f4 = g4 + (f3 shr 26) - 67108864L
            val select = f4 shr 63
            val keep = select.inv()
            val limb1 = (g1 and select) or ((f1 and 0x3ffffffL) and keep)
            val limb2 = (g2 and select) or ((f2 and 0x3ffffffL) and keep)
            val limb3 = (g3 and select) or ((f3 and 0x3ffffffL) and keep)
            // The 26-bit limbs are repacked into four 32-bit words. s is added word by word, each
            // word taking the carry from bit 32 of the previous one, and word3 is masked so a
            // carry past 128 bits is dropped.
            val word0 = readLittleEndian32(16, key) +
                    (((g0 and select) or ((f0 and 0x3ffffffL) and keep) or (limb1 shl 26)) and 0xffffffffL)
            val word1 = readLittleEndian32(20, key) +
                    (((limb1 shr 6) or (limb2 shl 20)) and 0xffffffffL) + (word0 shr 32)
            val word2 = readLittleEndian32(24, key) +
                    (((limb2 shr 12) or (limb3 shl 14)) and 0xffffffffL) + (word1 shr 32)
            val word3 = (readLittleEndian32(28, key) +
                    (((limb3 shr 18) or (((g4 and select) or (f4 and keep)) shl 8)) and 0xffffffffL) +
                    (word2 shr 32)) and 0xffffffffL
            val mac = ByteArray(16)
            writeLittleEndian32(mac, 0, word0 and 0xffffffffL)
            writeLittleEndian32(mac, 4, word1 and 0xffffffffL)
            writeLittleEndian32(mac, 8, word2 and 0xffffffffL)
            writeLittleEndian32(mac, 12, word3)
            return mac
        }

        // Doubles a 16-byte block in GF(2^128), as used for CMAC subkeys.
        @JvmStatic
        fun generateCmacSubkey(value: ByteArray): ByteArray {
            // Treats byte 0 as most significant: each output byte is its input shifted left by
            // one, with the top bit of the next byte brought in. If bit 7 of byte 0 was set, 0x87
            // is XORed into byte 15: the signed shr 7 gives -1 for such a byte, which masks to
            // 0x87, and 0 otherwise. Example: 0x80 followed by zeros gives zeros ending in 0x87.
            require(value.size == 16) { "value must be a block." }
            val out = ByteArray(16)
            for (i in 0 until 16) {
                val shifted = ((value[i].toInt() shl 1) and 0xfe).toByte()
                out[i] = shifted
                if (i < 15) {
                    out[i] = (((value[i + 1].toInt() shr 7) and 1) or shifted.toInt()).toByte()
                }
            }
            val last = out[15]
            out[15] = (((value[0].toInt() shr 7) and 0x87) xor last.toInt()).toByte()
            return out
        }

        @JvmStatic
        fun createMasterKeySpec(): KeyGenParameterSpec {
            // Purpose 3 is PURPOSE_ENCRYPT or PURPOSE_DECRYPT. The spec asks for a 256-bit key
            // under the fixed alias, limited to GCM without padding.
            val blockModes = listOf("GCM")
            val paddings = listOf("NoPadding")
            val builder = KeyGenParameterSpec.Builder("_androidx_security_master_key_", 3)
            return builder
                .setBlockModes(*blockModes.toTypedArray())
                .setEncryptionPaddings(*paddings.toTypedArray())
                .setKeySize(256)
                .build()
        }

        @JvmStatic
        fun disableButton(button: Button) {
            // Enabled state, background drawable and text colour change together here, and
            // enableButton sets the opposite three.
            button.run {
                isEnabled = false
                background =
                    UiUtils.getDrawable(context, R.drawable.button_white)
                setTextColor(context.getColor(R.color.black))
            }
        }

        @JvmStatic
        fun maxDistanceToCorners(
            x: Float,
            y: Float,
            width: Float,
            height: Float
        ): Float {
            // Returns the distance from (x, y) to the farthest corner of the rectangle from (0, 0)
            // to (width, height). The top-left distance is kept only when it is strictly larger
            // than the other three. Example: (10, 10) in a 100 by 50 area gives about 14.1, 90.6,
            // 98.5 and 41.2, so 98.5. Signed differences also handle points outside the area.
            val left = (0.0f - x).toDouble()
            val top = (0.0f - y).toDouble()
            var maxDistance = Math.hypot(left, top).toFloat()
            val right = (width - x).toDouble()
            val topRight = Math.hypot(right, top).toFloat()
            val bottom = (height - y).toDouble()
            val bottomRight = Math.hypot(right, bottom).toFloat()
            val bottomLeft = Math.hypot(left, bottom).toFloat()
            if (!(maxDistance > topRight) || !(maxDistance > bottomRight) || !(maxDistance > bottomLeft)) {
                maxDistance = if (topRight > bottomRight && topRight > bottomLeft) {
                    topRight
                } else if (bottomRight > bottomLeft) {
                    bottomRight
                } else {
                    bottomLeft
                }
            }
            return maxDistance
        }

        @JvmStatic
        fun enableButton(button: Button) {
            button.run {
                isEnabled = true
                background =
                    UiUtils.getDrawable(context, R.drawable.button_blue)
                setTextColor(context.getColor(R.color.white))
            }
        }

        @JvmStatic
        fun findChildViewById(id: Int, view: View): View? {
            // Only the children are searched, each by findViewById, which covers the child and its
            // descendants. A match on view itself is never returned, a non-ViewGroup always gives
            // null, and the first child in index order wins.
            if (view is ViewGroup) {
                val count = view.childCount
                for (i in 0 until count) {
                    val result = view.getChildAt(i).findViewById<View>(id)
                    if (result != null) {
                        return result
                    }
                }
            }
            return null
        }

        @JvmStatic
        fun formatDose(dose: Double): String {
            // Uses the default locale, HALF_EVEN rounding and grouping. Examples: 2.25 gives
            // "2.2", 3.0 gives "3", and 1234.56 gives "1,234.6" in an English locale.
            val format = DecimalFormat()
            format.maximumFractionDigits = 1
            format.minimumFractionDigits = 0
            return format.format(dose)
        }

        @JvmStatic
        fun getFillLinePosition(dataSet: LineSeries, provider: LineChartProvider): Float {
            // A data set spanning both signs fills to 0. A set with minimum at or above 0 fills to
            // yChartMin, or to 0 when the whole line data goes below 0. A negative set fills to
            // yChartMax, or to 0 when the line data goes above 0.
            val yChartMax = provider.yChartMax
            val yChartMin = provider.yChartMin
            val lineData = provider.lineData
            val dataSetMax = dataSet.getYMax()
            var fillPosition = 0.0f
            if (!(dataSetMax > 0.0f) || !(dataSet.getYMin() < 0.0f)) {
                val max = if (lineData.yMax > 0.0f) 0.0f else yChartMax
                val min = if (lineData.yMin < 0.0f) 0.0f else yChartMin
                fillPosition = if (dataSet.getYMin() >= 0.0f) min else max
            }
            return fillPosition
        }

        @JvmStatic
        fun LifecycleHost.getLifecycleScope(): LifecycleCoroutineScope {
            // Every call for one lifecycle shares the same scope, cancelled when it is destroyed.
            return this.lifecycleScope
        }

        @JvmStatic
        fun Set<*>.getHashCodeOfSet(): Int {
            // Sums the element hashes, counting null as 0 and wrapping on Int overflow. Order does
            // not matter, which matches the definition of Set.hashCode. Example: {1, 2} gives 3.
            var hash = 0

            for (element in this) {
                val itemHash = element?.hashCode() ?: 0
                hash = hash + itemHash
                // double inversion leaves the value unchanged
                hash = hash.inv().inv()
            }

            return hash
        }

        @JvmStatic
        fun isHipaaAgreement(agreement: Agreement?): Boolean {
            // A null agreement is logged and gives false.
            AppLog.debug("Is agreement: ${agreement?.type} == HIPAA ${agreement?.type == AgreementType.HIPAA}")
            return agreement?.type == AgreementType.HIPAA
        }

        // Replaces each %s with the next argument; leftover arguments are appended in brackets.
        @JvmStatic
        fun lenientFormat(template: String, vararg args: Any?): String {
            // Every argument is first turned into a string, written back into the vararg array;
            // null becomes "null". A throwing toString is logged and replaced by a marker naming
            // the class, the identity hash and the exception type. Surplus %s stay in the text.
            // Examples: ("%s + %s", 1, 2, 3) gives "1 + 2 [3]"; ("a %s %s", 1) gives "a 1 %s".
            @Suppress("UNCHECKED_CAST")
            val arguments = args as Array<Any?>
            var argIndex = 0
            for (i in arguments.indices) {
                var arg = arguments[i]
                try {
                    arg = arg.toString()
                } catch (e: Exception) {
                    val objectToString = arg!!.javaClass.name + "@" + Integer.toHexString(System.identityHashCode(arg))
                    Logger.getLogger("com.google.common.base.Strings")
                        .log(Level.WARNING, "Exception during lenientFormat for $objectToString", e)
                    arg = "<" + objectToString + " threw " + e.javaClass.name + ">"
                }
                arguments[i] = arg
            }
            // The capacity is only an estimate of 16 characters per argument; the builder grows as
            // needed.
            val builder = StringBuilder(arguments.size * 16 + template.length)
            var templateStart = 0
            while (argIndex < arguments.size) {
                val placeholderStart = template.indexOf("%s", templateStart)
                if (placeholderStart == -1) {
                    break
                }
                builder.append(template, templateStart, placeholderStart)
                builder.append(arguments[argIndex])
                templateStart = placeholderStart + 2
                argIndex++
            }
            builder.append(template, templateStart, template.length)
            if (argIndex < arguments.size) {
                builder.append(" [")
                builder.append(arguments[argIndex])
                for (i in argIndex + 1 until arguments.size) {
                    builder.append(", ")
                    builder.append(arguments[i])
                }
                builder.append(']')
            }
            return builder.toString()
        }

        @JvmStatic
        fun readLimb(offset: Int, shift: Int, bytes: ByteArray): Long {
            // Takes the 26 bits starting shift bits into the little-endian word at offset; bytes
            // offset through offset + 3 must exist.
            return (readLittleEndian32(offset, bytes) shr shift) and 0x3ffffffL
        }

        @JvmStatic
        fun readLittleEndian32(offset: Int, bytes: ByteArray): Long {
            // Each byte is masked with 0xff to undo sign extension, and the result is masked to
            // stay unsigned. Example: bytes 01 00 00 80 give 0x80000001.
            val low = (bytes[offset].toInt() and 0xff) or
                    ((bytes[offset + 1].toInt() and 0xff) shl 8) or
                    ((bytes[offset + 2].toInt() and 0xff) shl 16)
            return (((bytes[offset + 3].toInt() and 0xff) shl 24) or low).toLong() and 0xffffffffL
        }

        @JvmStatic
        fun logAgreement(value: Any?, message: String) {
            // A null value logs the message alone. Otherwise the value is appended with no
            // separator, so (1, "agreementVersion=") logs "agreementVersion=1".
            if (value == null) {
                AppLog.tag(LOG_AGREEMENTS).info(message)
            } else {
                AppLog.tag(LOG_AGREEMENTS).info(message + value)
            }
        }

        @JvmStatic
        fun AlertDialog.setCancelButtonAction(action: (() -> Unit)?) {
            // Does nothing when the dialog has no view with this id; the listener receives the
            // action, the dialog and the button.
            val button = findViewById<Button>(R.id.ll_alertDialog_cancel)
            if (button != null) {
                button.setOnClickListener(CancelClickListener(action, this, true, button))
            }
        }

        @JvmStatic
        fun AlertDialog.setAcceptButtonAction(action: (() -> Unit)?) {
            val button = findViewById<Button>(R.id.ll_alertDialog_accept)
            if (button != null) {
                button.setOnClickListener(AcceptClickListener(action, this, button))
            }
        }

        /** The decline button: the agreement is declined (see ClickHandler's agreement branch). */
        @JvmStatic
        fun showDeclineDialog(controller: AgreementView, fragment: AgreementFragment) {
            // The controller serves only the log line. The fragment's current view, which may be
            // null, is what ClickHandler receives.
            logAgreement(controller.agreement?.type, "declining agreement ")
            ClickHandler(11, fragment).onClick(fragment.view)
        }

        /** The accept button of the shared dialog layout runs the listener, then closes the dialog. */
        @JvmStatic
        fun setAcceptClickListener(dialog: AlertDialog, listener: ((android.content.DialogInterface, Int) -> Unit)?) {
            // The listener receives BUTTON_POSITIVE, in the shape of
            // DialogInterface.OnClickListener. The dialog is dismissed even when the listener is
            // null, and nothing is set if the button is absent.
            dialog.findViewById<Button>(R.id.ll_alertDialog_accept)?.setOnClickListener {
                listener?.invoke(dialog, android.content.DialogInterface.BUTTON_POSITIVE)
                dialog.dismiss()
            }
        }

        /** The cancel button of the shared dialog layout runs the listener, then closes the dialog. */
        @JvmStatic
        fun setCancelClickListener(dialog: AlertDialog, listener: ((android.content.DialogInterface, Int) -> Unit)?) {
            // Same as setAcceptClickListener, but the listener receives BUTTON_NEGATIVE.
            dialog.findViewById<Button>(R.id.ll_alertDialog_cancel)?.setOnClickListener {
                listener?.invoke(dialog, android.content.DialogInterface.BUTTON_NEGATIVE)
                dialog.dismiss()
            }
        }

        /** A dialog's main text or button, in bold when [bold]. */
        @JvmStatic
        fun setupPrimaryView(view: TextView, bold: Boolean) {
            // Typeface.create keeps the current family and swaps only the style.
            view.setTypeface(Typeface.create(view.typeface, if (bold) Typeface.BOLD else Typeface.NORMAL))
        }

        /** A dialog's secondary button, in the regular weight. */
        @JvmStatic
        fun setupSecondaryButton(button: Button) {
            button.setTypeface(Typeface.create(button.typeface, Typeface.NORMAL))
        }

        @JvmStatic
        fun equalsNullSafe(obj1: Any?, obj2: Any?): Boolean =
            if (obj1 === obj2) {
                true
            } else if (obj1 == null) {
                false
            } else {
                obj1 == obj2
            }

        @JvmStatic
        fun stringEqualsNullSafe(obj1: String?, obj2: Any?): Boolean =
            if (obj1 === obj2) {
                true
            } else if (obj1 == null) {
                false
            } else {
                obj1 == obj2
            }

        @JvmStatic
        fun isStatusBlockingPendingFirstDose(status: Int): Boolean {
            // True for exactly 2, 7 and 3, and false for any other status.
            return status == 2 ||
                status == 7 ||
                status == 3
        }

        @JvmStatic
        fun isStatusPriorityHigher(status: Int, other: Int): Boolean {
            // Case by case: 5 is higher than any other status, 6 than all but 5 and 6, and 4 than
            // all but 4, including 5 and 6. 3 is higher than 2, 7, 1 and 8, and 2 than 1 and 8.
            // Any other status is higher than nothing, and equal statuses never are. Example: (3,
            // 7) is true, but (7, 3) is false.
            if (status == 5 && other != 5) {
                return true
            }
            if (status == 6 && other != 6 && other != 5) {
                return true
            }
            if (status == 4 && other != 4) {
                return true
            }
            if (status == 3 && (other == 2 || other == 7 || other == 1 || other == 8)) {
                return true
            }
            return status == 2 && (other == 1 || other == 8)
        }

        @JvmStatic
        fun clamp(value: Int, min: Int, max: Int): Int {
            // min is checked first, so when min > max a value below min returns min: clamp(-1, 5,
            // 3) gives 5. In the usual case, clamp(7, 0, 3) gives 3.
            if (value < min) {
                return min
            }
            if (value > max) {
                return max
            }
            return value
        }
    }
}
