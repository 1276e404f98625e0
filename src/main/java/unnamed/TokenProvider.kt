/*
 * Gathers static helpers under a class whose two instance methods read a registry value and unwrap
 * a long holder. Many helpers read one key from the store that PreferenceEditors.getPreferences
 * returns, with the boolean argument choosing which store, and getUserToken caches what it finds
 * in App.userToken so that later calls skip both stores. A segment pool keeps BufferSegment
 * objects in a singly linked list headed by recycledHead, with poolByteCount as its byte count and
 * POOL_LOCK as its monitor: recycle pushes a segment and obtain pops one. approximateCapturedTypes
 * computes lower and upper bounds for each type argument, and approximateTypes turns each pair of
 * bounds into a projection. The other helpers stand alone: two binary searches, a little-endian
 * read, a version-header parse and a script-call dispatcher.
 */
package unnamed

import android.content.Context
import com.freestylelibre.app.es.R
import com.freestylelibre.penabstractionservice.nfc.results.PenScanResults
import com.torvodor.app.core.App
import org.json.JSONObject
import java.util.ArrayList
import java.util.NoSuchElementException
import kotlinx.serialization.json.JsonElement as Element
import unnamed.PreferenceEditors as PreferenceStore
import unnamed.PreferenceEditors

/**
 * Instances hold no fields. The companion creates four shared instances, and recycle and obtain
 * use POOL_LOCK as their monitor.
 */
class TokenProvider : ValueProvider2, ErrorHandler, Configurable, Closeable {

    override fun provide(): Any? {
        val items = ConfigList.ITEMS
        return ConfigRegistry.INSTANCE.current().value()
    }

    /**
     * Any value that is not a non-null LongValueHolder fails the cast and throws.
     */
    override fun mapToLong(value: Any?): Any? {
        return (value as LongValueHolder).longValue()
    }

    companion object {
        @JvmField
        var recycledHead: BufferSegment? = null

        @JvmField
        var poolByteCount: Long = 0L

        @JvmField
        val EMPTY_ELEMENTS = arrayOfNulls<Element>(0)

        @JvmField
        val EMPTY_INTS = IntArray(0)

        @JvmField
        val EMPTY_LONGS = LongArray(0)

        @JvmField
        val EMPTY_OBJECTS = arrayOfNulls<Any>(0)

        /**
         * Reference header for parseDexVersion. Positions 0 to 3 and position 7 are compared byte
         * for byte, while positions 4 to 6 must hold digits in the parsed data.
         */
        @JvmField
        val _DEX_MAGIC_VERS_API_13 = byteArrayOf(
            'd'.toByte(),
            'e'.toByte(),
            'x'.toByte(),
            '\n'.toByte(),
            '\u0000'.toByte(),
            '\u0000'.toByte(),
            '\u0000'.toByte(),
            '\u0000'.toByte()
        )

        /**
         * Attribute id arrays in the shape obtainStyledAttributes takes. Each attribute's position
         * in its array is its index in the returned TypedArray.
         */
        @JvmField
        val LOTTIE_ATTRS = intArrayOf(
            R.attr.lottie_autoPlay,
            R.attr.lottie_cacheComposition,
            R.attr.lottie_colorFilter,
            R.attr.lottie_enableMergePathsForKitKatAndAbove,
            R.attr.lottie_fallbackRes,
            R.attr.lottie_fileName,
            R.attr.lottie_imageAssetsFolder,
            R.attr.lottie_loop,
            R.attr.lottie_progress,
            R.attr.lottie_rawRes,
            R.attr.lottie_renderMode,
            R.attr.lottie_repeatCount,
            R.attr.lottie_repeatMode,
            R.attr.lottie_scale,
            R.attr.lottie_speed,
            R.attr.lottie_url
        )

        @JvmField
        val NAME_ATTRS = intArrayOf(android.R.attr.name)

        @JvmField
        val SECONDARY_NAME_ATTRS = intArrayOf(android.R.attr.name)

        @JvmField
        val DEFAULT_NAV_HOST_ATTRS = intArrayOf(R.attr.defaultNavHost)

        @JvmField
        val DEFAULT_INSTANCE = TokenProvider()

        /**
         * Plain instance that recycle and obtain synchronize on.
         */
        @JvmField
        val POOL_LOCK = TokenProvider()

        @JvmField
        val SHARED_INSTANCE = TokenProvider()

        @JvmField
        val FALLBACK_INSTANCE = TokenProvider()

        /**
         * call.name is resolved in the scope first, so a scope entry named hasOwnProperty hides
         * the built-in check below. A name bound to a value that is not callable throws instead of
         * falling through to that check.
         */
        @JvmStatic
        fun invokeObjectMethod(scope: JsScope, call: JsCallTarget, context: JsValueContext, jsArgs: ArrayList<JsValue>): JsValue {
            if (scope.has(call.name)) {
                val jsValue = scope.lookup(call.name)
                if (jsValue !is JsCallable) {
                    throw IllegalArgumentException(String.format("%s is not a function", call.name))
                }

                return jsValue.call(context, jsArgs)
            } else if ("hasOwnProperty" == call.name) {
                // The single argument is evaluated in context and its string value is looked up in
                // the same scope. For example, an argument that evaluates to "x" gives TRUE when
                // scope.has("x").
                ArgumentValidator.requireArgumentCount("hasOwnProperty", 1, jsArgs)
                return if (scope.has(context.evaluate(jsArgs[0]).stringValue())) JsValue.TRUE else JsValue.FALSE
            } else {
                throw IllegalArgumentException(String.format("Object has no function %s", call.name))
            }
        }

        /** Whether the Do-Not-Disturb access step of the alarm setup was gone through. */
        @JvmStatic
        fun getAlarmPreference(context: Context): Boolean =
            PreferenceEditors.getPreferences(context, false)?.getBoolean("dnd_configured", false) ?: false

        @JvmStatic
        fun isAlarmTutorialCompleted(context: Context): Boolean {
            // Like the other boolean readers here, this gives false both when the key is absent
            // and when getPreferences returns null.
            val sp = PreferenceStore.getPreferences(context, false)
            return sp?.getBoolean("alarm_tutorial_completed_once", false) ?: false
        }

        /**
         * Returns a lower and an upper type that bound the given type with its captured types
         * removed, and recurses into type arguments.
         */
        @JvmStatic
        fun approximateCapturedTypes(type: TypeModel): ApproximationBounds<TypeModel> {
            // A flexible type is split into its lower and upper bounds, and each is approximated
            // separately. The result's lower bound is a flexible type built from the two
            // approximated lower bounds, its upper bound is built the same way from the two upper
            // bounds, and both keep the original type's enhancement.
            if (KotlinTypeUtils.isFlexible(type)) {
                val lower = approximateCapturedTypes(KotlinTypeUtils.lowerIfFlexible(type))
                val upper = approximateCapturedTypes(KotlinTypeUtils.upperIfFlexible(type))
                return ApproximationBounds(
                    AppPreferences.inheritEnhancement(
                        TypeUnifier.flexibleType(
                            KotlinTypeUtils.lowerIfFlexible(lower.lower),
                            KotlinTypeUtils.upperIfFlexible(upper.lower)
                        ), type),
                    AppPreferences.inheritEnhancement(
                        TypeUnifier.flexibleType(
                            KotlinTypeUtils.lowerIfFlexible(lower.upper),
                            KotlinTypeUtils.upperIfFlexible(upper.upper)
                        ), type))
            }

            val constructor = type.typeConstructor()

            // Captured(out Number) <: Number
            if (type.typeConstructor() is CapturedTypeConstructor) {
                // A captured in T gives the range T..Any?, and a captured out T gives Nothing..T.
                // The captured type's nullability is carried onto T and onto Nothing. For example,
                // a nullable Captured(in Int) gives Int?..Any?.
                val typeProjection = (constructor as CapturedTypeConstructor).projection()
                val projectedType = TypeSubstitutor.withNullability(typeProjection.type, type.isMarkedNullable())

                return when (typeProjection.projectionKind()) {
                    SearchUtils.IN_VARIANCE -> {
                        val superType = KotlinTypeUtils.builtIns(type).nullableAnyType()
                        ApproximationBounds(projectedType, superType)
                    }
                    SearchUtils.OUT_VARIANCE -> {
                        val subType = KotlinTypeUtils.builtIns(type).nothingType()
                        ApproximationBounds(TypeSubstitutor.withNullability(subType, type.isMarkedNullable()), projectedType)
                    }
                    else -> {
                        // Invariant projections are not expected here, so any other kind is
                        // treated as an internal error.
                        val errorMessage = "Only nontrivial projections should have been captured, not: $typeProjection"
                        throw AssertionError(errorMessage)
                    }
                }
            }

            // Type(MyMap<T, out Number>) -> MyMap<T, Captured(out Number)> <: MyMap<T, Number>
            if (type.typeArguments().isNotEmpty() && type.typeArguments().size == constructor.parameters().size) {
                val lowerArguments = ArrayList<TypeParameterBounds>()
                val upperArguments = ArrayList<TypeParameterBounds>()

                // Each argument is paired with its declared parameter. Its effective variance
                // comes from ErrorReporter.combineVariance, and star projections count as out.
                for ((typeProjection, typeParameter) in type.typeArguments().zip(constructor.parameters())) {
                    val parametersVariance = typeParameter.variance()
                    val effectiveVariance = if (typeProjection.isStarProjection()) {
                        SearchUtils.OUT_VARIANCE
                    } else {
                        ErrorReporter.combineVariance(parametersVariance, typeProjection.projectionKind())
                    }

                    val argumentBounds = when (effectiveVariance) {
                        // Invariant arguments are pinned, with the projection type as both bounds.
                        // In arguments range from that type up to Any?, and out arguments from
                        // Nothing up to it.
                        SearchUtils.INVARIANT -> TypeParameterBounds(
                            typeParameter,
                            typeProjection.type,
                            typeProjection.type
                        )
                        SearchUtils.IN_VARIANCE -> TypeParameterBounds(
                            typeParameter,
                            typeProjection.type,
                            DescriptorBuiltinsUtils.builtIns(typeParameter).nullableAnyType()
                        )
                        SearchUtils.OUT_VARIANCE -> {
                            TypeParameterBounds(
                                typeParameter,
                                DescriptorBuiltinsUtils.builtIns(typeParameter).nothingType(),
                                typeProjection.type
                            )
                        }
                    }

                    // Star arguments are added as they are, without recursing into their types.
                    if (typeProjection.isStarProjection()) {
                        // A star projection.
                        lowerArguments.add(argumentBounds)
                        upperArguments.add(argumentBounds)
                    } else {
                        // Let's approximate inner captured types as well
                        val approximatedLower = approximateCapturedTypes(argumentBounds.lowerBound)
                        val approximatedUpper = approximateCapturedTypes(argumentBounds.upperBound)

                        lowerArguments.add(TypeParameterBounds(
                            argumentBounds.typeParameter,
                            approximatedLower.upper,
                            approximatedUpper.lower
                        ))
                        upperArguments.add(TypeParameterBounds(
                            argumentBounds.typeParameter,
                            approximatedLower.lower,
                            approximatedUpper.upper)
                        )
                    }
                }

                // Inconsistent bounds collapse the lower approximation to Nothing
                val lower =
                    if (lowerArguments.any { !TypeEqualityChecker.DEFAULT.isSubtypeOf(it.lowerBound, it.upperBound) })
                        // When any narrowed argument has inconsistent bounds, no argument list
                        // fits, so the lower approximation becomes Nothing. approximateTypes is
                        // then called only on the upper list.
                        KotlinTypeUtils.builtIns(type).nothingType()
                    else approximateTypes(lowerArguments, type)

                return ApproximationBounds(
                    lower,
                    approximateTypes(upperArguments, type)
                )
            }

            // Types with no arguments, or whose argument count differs from the constructor's
            // parameter count, are their own bounds.
            return ApproximationBounds(type, type)
        }

        /**
         * Searches only the first size entries, which must be sorted ascending. For example, with
         * [1,3,5] and key 4: mid 1 holds 3, so low becomes 2; mid 2 holds 5, so high becomes 1;
         * the loop ends and the result is -3.
         */
        @JvmStatic
        fun binarySearch(size: Int, key: Int, array: IntArray): Int {
            var low = 0
            var high = size - 1

            while (low <= high) {
                // The unsigned shift halves the sum correctly even when low + high overflows Int.
                val mid = (low + high).ushr(1)
                val midVal = array[mid]

                if (midVal < key) {
                    low = mid + 1
                } else if (midVal > key) {
                    high = mid - 1
                } else {
                    return mid // key found
                }
            }
            // A miss returns minus the insertion point minus one, so every miss is negative and a
            // hit at index 0 stays distinct.
            return -(low + 1)
        }

        /**
         * Same contract and miss encoding as the IntArray version, applied to the receiver array.
         */
        @JvmStatic
        fun LongArray.binarySearch(size: Int, key: Long): Int {
            var low = 0
            var high = size - 1
            while (low <= high) {
                val mid = (low + high).ushr(1)
                val midVal = this.get(mid)
                if (midVal < key) low = mid + 1 else if (midVal > key) high = mid - 1 else return mid
            }
            return -(low + 1)
        }

        /**
         * Maps the stored int, 0 when absent, back to the first entry of EnumValues.all(4) whose
         * storedValue equals it. A stored int that matches no entry throws NoSuchElementException.
         */
        @JvmStatic
        fun getEditFlow(context: Context): Int {
            val sp = PreferenceStore.getPreferences(context, false)
            val storedValue = sp?.getInt("edit_flow", 0) ?: 0
            for (flow in EnumValues.all(4)) {
                if (EnumValues.storedValue(flow) == storedValue) {
                    return flow
                }
            }
            throw NoSuchElementException("Array contains no element matching the predicate.")
        }

        @JvmStatic
        fun getFoundEarlyTermination(context: Context): Int {
            val sp = PreferenceStore.getPreferences(context, false)
            val foundEarlyTermination: Int? = sp?.getInt("found_early_termination", 0)
            return foundEarlyTermination!!
        }

        /**
         * Little-endian 32-bit read of the four bytes starting 40 past i, so the array must reach
         * i + 43. For example, bytes 01 02 03 04 give 0x04030201. The top byte is not masked
         * because shifting by 24 drops its sign-extended bits.
         */
        @JvmStatic
        fun readIntAt(i: Int, bArr: ByteArray): Int {
            val i2 = i + 40 + 0
            val lowBytes = (bArr[i2 + 0].toInt() and 255) or
                    ((bArr[i2 + 1].toInt() and 255) shl 8) or
                    ((bArr[i2 + 2].toInt() and 255) shl 16)
            return (bArr[i2 + 3].toInt() shl 24) or lowBytes
        }

        @JvmStatic
        fun getLastLoggedSensorEnded(context: Context): String {
            val sp = PreferenceStore.getPreferences(context, false)
            // An absent key gives the empty string. "None" comes back only when no store is
            // returned.
            return sp?.getString("last_logged_sensor_ended", "") ?: "None"
        }

        /**
         * Returns -1 unless at least eight bytes remain from i and the header matches. For a
         * match, positions i to i+3 must equal the reference bytes, positions i+4 to i+6 must be
         * ASCII digits (48 to 57), and position i+7 must equal the reference's last byte.
         */
        @JvmStatic
        fun parseDexVersion(i: Int, bArr: ByteArray): Int {
            val versionPos = i
            if (bArr.size - versionPos < _DEX_MAGIC_VERS_API_13.size) return -1
            for (i2 in 0 until _DEX_MAGIC_VERS_API_13.size - 4) {
                if (bArr[versionPos + i2] != _DEX_MAGIC_VERS_API_13[i2]) return -1
            }
            // The three version bytes must be ASCII digits
            for (i2 in 4 until 7) {
                val digit = bArr[versionPos + i2]
                if (digit < 48 || digit > 57) return -1
            }
            if (bArr[versionPos + 7] != _DEX_MAGIC_VERS_API_13[7]) return -1
            // The three digits are read as a decimal number. For example, the digits '0', '3', '8'
            // give 0*100 + 3*10 + 8 = 38.
            return (bArr[versionPos + 4] - 48) * 100 + (bArr[versionPos + 5] - 48) * 10 + (bArr[versionPos + 6] - 48)
        }

        /**
         * The short-name set is checked first. A member whose fully qualified name is listed and
         * that has no value parameters matches directly. Otherwise, only members that
         * DescriptorFilters.isBuiltIn accepts go on to test their overridden descriptors
         * recursively.
         */
        @JvmStatic
        fun isBuiltinOverride(callableMemberDescriptor: CallableMember): Boolean {
            if (callableMemberDescriptor.name !in BuiltinSpecialNames.SPECIAL_SHORT_NAMES) {
                return false
            }

            if (DescriptorBuiltinsUtils.fqName(callableMemberDescriptor) in BuiltinSpecialNames.SPECIAL_FQ_NAMES &&
                callableMemberDescriptor.valueParameters().isEmpty()
            ) {
                return true
            }

            if (!DescriptorFilters.isBuiltIn(callableMemberDescriptor)) {
                return false
            }
            val overriddenDescriptors = callableMemberDescriptor.overriddenDescriptors()
            return overriddenDescriptors.any { isBuiltinOverride(it) }
        }

        @JvmStatic
        fun isNoteEdited(context: Context): Boolean {
            val sp = PreferenceStore.getPreferences(context, false)
            return sp?.getBoolean("is_note_edited", false) ?: false
        }

        @JvmStatic
        fun getLastPresentedAlarm(app: App): String? {
            // Gives the empty string when the key is absent, and null only when no store is
            // returned.
            val sp = PreferenceStore.getPreferences(app, false)
            return sp?.getString("last_presented_alarm", "")
        }

        /**
         * Reads a JSON object holding time, type index and extra. Each missing field is logged and
         * read as 0, so partial JSON still yields a record. An empty or absent string, malformed
         * JSON, or a type index outside SasExceptionType.values() gives a NONE record with zeros;
         * an out-of-range index throws an index exception that the catch below handles.
         */
        @JvmStatic
        fun getLastSasException(context: Context): SasExceptionType.Record {
            val sp = PreferenceStore.getPreferences(context, false)
            val json = sp?.getString("last_sas_exception", "") ?: ""
            val record: SasExceptionType.Record
            if (json.isEmpty()) {
                record = SasExceptionType.Record(SasExceptionType.NONE, 0L, 0L)
            } else {
                record = try {
                    val jsonObject = JSONObject(json)
                    val time = if (!jsonObject.has("last_sas_exception_time")) {
                        Logger2.error("Json missing %s tag [%s]", "last_sas_exception_time", json)
                        0L
                    } else {
                        jsonObject.getLong("last_sas_exception_time")
                    }
                    val typeIndex = if (!jsonObject.has("last_sas_exception_type")) {
                        Logger2.error("Json missing %s tag [%s]", "last_sas_exception_type", json)
                        0
                    } else {
                        jsonObject.getInt("last_sas_exception_type")
                    }
                    val extra = if (!jsonObject.has("last_sas_exception_extra")) {
                        Logger2.error("Json missing %s tag [%s]", "last_sas_exception_extra", json)
                        0L
                    } else {
                        jsonObject.getLong("last_sas_exception_extra")
                    }
                    // The stored index is a position in declaration order, so reordering
                    // SasExceptionType's entries changes the meaning of records already stored.
                    val parsed = SasExceptionType.Record(SasExceptionType.values()[typeIndex], time, extra)
                    Logger2.info(parsed.describe())
                    parsed
                } catch (e: Exception) {
                    Logger2.error("Error parsing JSON: %s", e.toString())
                    SasExceptionType.Record(SasExceptionType.NONE, 0L, 0L)
                }
            }
            return record
        }

        @JvmStatic
        fun needsSensorTerminatedNotificationOnHome(context: Context): Boolean {
            val sp = PreferenceStore.getPreferences(context, false)
            return sp?.getBoolean("need_sensor_terminated_notification_on_home_activity", false) ?: false
        }

        /** getPenScanResults under the name the base screen calls. */
        @JvmStatic
        fun getPenScanResult(context: Context): PenScanResults? = getPenScanResults(context)

        /**
         * An empty or absent value gives null. Otherwise the stored JSON is decoded with the
         * serializer found for PenScanResults in the codec's serializers module. Decoding
         * exceptions are not caught here and reach the caller.
         */
        @JvmStatic
        fun getPenScanResults(context: Context): PenScanResults? {
            val sp = PreferenceStore.getPreferences(context, false)
            val json = sp?.getString("pen_scan_result", "") ?: ""
            val result: Any? = if (json != "") {
                val codec = JsonSerializer.instance
                codec.decode(
                    SerializerLookup.serializer(
                        codec.settings.module,
                        ReflectionBridge.kotlinClass(PenScanResults::class.java)
                    ),
                    json
                )
            } else {
                null
            }
            return result as PenScanResults?
        }

        /**
         * Passes true to getPreferences, unlike most readers here, which pass false. Gives null
         * when the key is absent.
         */
        @JvmStatic
        fun getPreviousUserToken(context: Context): String? {
            val sp = PreferenceStore.getPreferences(context, true)
            return sp?.getString("KEY_USER_TOKEN_PREVIOUS", null)
        }

        /**
         * Returns this segment to the pool.
         */
        @JvmStatic
        fun BufferSegment.recycle() {
            // Pushing a segment that is still linked would splice its neighbours into the free
            // list, so the segment must be detached first. A linked segment makes require throw
            // IllegalArgumentException.
            require(next == null && prev == null)
            if (shared) return // This segment cannot be recycled.

            synchronized(POOL_LOCK) {
                // The cap check happens inside the lock. For example, with 65536 bytes already
                // pooled the new total would be 73728, so the segment is not pooled and is left
                // for the garbage collector.
                val newByteCount = poolByteCount + 8192
                if (newByteCount > 65536L) return
                poolByteCount = newByteCount
                next = recycledHead
                // pos and limit are reset so that obtain later hands out an empty segment.
                pos = 0
                limit = 0
                recycledHead = this
            }
        }

        /**
         * Builds one projection from each pair of bounds and puts the projections in place of
         * type's arguments. The caller must pass one pair per argument, with each lower bound a
         * subtype of its upper bound; the asserts check this only when JVM assertions are enabled.
         */
        @JvmStatic
        fun approximateTypes(arguments: ArrayList<TypeParameterBounds>, type: TypeModel): TypeModel {
            assert(type.typeArguments().size == arguments.size)

            val newArguments = arguments.map { bounds ->
                assert(TypeEqualityChecker.DEFAULT.isSubtypeOf(bounds.lowerBound, bounds.upperBound))
                when {
                    // Equal bounds, and any parameter declared in, take a projection of the lower
                    // bound.
                    bounds.lowerBound == bounds.upperBound ||
                            bounds.typeParameter.variance() == SearchUtils.IN_VARIANCE -> {
                        SimpleTypeProjection(bounds.lowerBound)
                    }
                    // A Nothing lower bound leaves only the upper bound as a constraint, so the
                    // result is an out projection of it. When the parameter is already declared
                    // out, the kind becomes INVARIANT instead, so the use site does not repeat the
                    // declared variance.
                    DescriptorFilters.isNothing(bounds.lowerBound) &&
                            bounds.typeParameter.variance() != SearchUtils.IN_VARIANCE -> {
                        SimpleTypeProjection(
                            bounds.upperBound,
                            if (bounds.typeParameter.variance() == SearchUtils.OUT_VARIANCE) SearchUtils.INVARIANT
                            else SearchUtils.OUT_VARIANCE
                        )
                    }
                    // A nullable Any upper bound leaves only the lower bound, so the result is an
                    // in projection of it, or INVARIANT for a parameter declared in. Any other
                    // pair falls through to an out projection of the upper bound.
                    DescriptorFilters.isAny(bounds.upperBound) && bounds.upperBound.isMarkedNullable() -> {
                        SimpleTypeProjection(
                            bounds.lowerBound,
                            if (bounds.typeParameter.variance() == SearchUtils.IN_VARIANCE) SearchUtils.INVARIANT
                            else SearchUtils.IN_VARIANCE
                        )
                    }
                    else -> SimpleTypeProjection(
                        bounds.upperBound,
                        if (bounds.typeParameter.variance() == SearchUtils.OUT_VARIANCE) SearchUtils.INVARIANT
                        else SearchUtils.OUT_VARIANCE
                    )
                }
            }

            return KotlinTypeUtils.replaceArguments(type, newArguments)
        }

        @JvmStatic
        fun getScanToBackfillPromptedSensor(context: Context): String? {
            // Gives null when the key is absent or no store is returned.
            val sp = PreferenceStore.getPreferences(context, false)
            return sp?.getString("scan_to_backfill_prompted_for_sensor", null)
        }

        /**
         * Pops the head of the free list under POOL_LOCK and clears its next link; recycle has
         * already reset pos and limit. When the pool is empty, a fresh segment is allocated
         * outside the lock.
         */
        @JvmStatic
        fun `obtain`(): BufferSegment {
            synchronized(POOL_LOCK) {
                val result = recycledHead
                if (result != null) {
                    recycledHead = result.next
                    result.next = null
                    // Undoes the +8192 from recycle, so the count stays a multiple of 8192.
                    poolByteCount -= 8192
                    return result
                }
            }
            return BufferSegment() // Pool is empty.
        }

        /**
         * Returns App.userToken when it is already set, without reading either store. Otherwise it
         * reads KEY_USER_TOKEN from the store for false and from the store chosen by secure, which
         * is true by default. When both stores hold a token, the second is assigned last and wins.
         */
        @JvmStatic
        fun getUserToken(context: Context, secure: Boolean = true): String? {
            val cachedToken = App.userToken
            if (cachedToken != null) {
                return cachedToken
            }
            val sp = PreferenceStore.getPreferences(context, false)
            val plainToken = sp?.getString("KEY_USER_TOKEN", null)
            val secureSp = PreferenceStore.getPreferences(context, secure)
            val secureToken = secureSp?.getString("KEY_USER_TOKEN", null)
            // Both stores are read before this flag is checked. When the flag is set, neither
            // token is adopted: the flag is cleared, KEY_USER_TOKEN_CORRUPTED is marked and
            // App.userToken is left as it was.
            if (App.corruptedErrorFound) {
                Logger2.debug("[Security] Encryption broke, force signup.")
                App.corruptedErrorFound = false
                AppPreferences.markKey(context, "KEY_USER_TOKEN_CORRUPTED")
            } else {
                if (plainToken != null) {
                    App.userToken = plainToken
                }
                if (secureToken != null) {
                    App.userToken = secureToken
                }
                if (App.userToken != null) {
                    Logger2.debug("[Security] User Token set")
                }
            }
            return App.userToken
        }

        /**
         * The token as stored in one of the two stores (secure or plain), without the in-memory
         * copy; null when that store holds none. `defaults` is the default-argument mask that the
         * compiled callers pass (4); it changes nothing.
         */
        @JvmStatic
        @JvmOverloads
        fun getUserTokenOrDefault(context: Context, secure: Boolean, defaults: Int = 4): String? {
            return PreferenceEditors.getPreferences(context, secure)?.getString("KEY_USER_TOKEN", null)
        }

        /**
         * Calls getUserToken with secure left at true, so it shares the App.userToken cache.
         */
        @JvmStatic
        fun getCurrentUserToken(context: Context): String? {
            return getUserToken(context)
        }

        /**
         * Maps 0..6 to 1..7; any other value maps to 0.
         */
        @JvmStatic
        fun nextOrdinal(i: Int): Int = when (i) {
            0 -> 1
            1 -> 2
            2 -> 3
            3 -> 4
            4 -> 5
            5 -> 6
            6 -> 7
            else -> 0
        }
    }
}
