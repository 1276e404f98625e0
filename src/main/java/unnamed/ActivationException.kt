/*
 * Pairs an error kind with a runtime exception and maps each kind to the dialog title, message and
 * icon that show it. The enum holds title and message resource ids for each constant. The
 * companion walks a cause chain to find the kind a thrown error stands for, so a failure wrapped
 * in other exceptions still reaches the right dialog. The exception's message is the kind's name.
 */
package unnamed

import com.freestylelibre.app.es.R
import java.io.IOException

/**
 * An error met while activating a sensor or talking to the account service. The type picks the
 * title, message and icon of the error dialog that shows it.
 */
class ActivationException @JvmOverloads constructor(
    @JvmField val errorType: ActivationErrorType,
    cause: Throwable? = null
) : RuntimeException(errorType.name, cause) {

    /**
     * Several constants share a message, and the constant name still tells them apart in logs. For
     * example, NS_INVALID_USER and NS_INVALID_PASSWORD both show errorMsgInvalidPassword. Every
     * constant listed passes eventCode 0.
     */
    enum class ActivationErrorType(
        private val titleId: Int,
        private val messageId: Int,
        /** Event code written to the event log when the error is shown; 0 writes nothing. */
        @JvmField val eventCode: Int
    ) {
        /**
         * Network loss has its own title, while the NS_ and ACCOUNT_ constants use the account
         * title.
         */
        NETWORK_UNREACHABLE(R.string.errorTitleNetwork, R.string.networkNotConnectedSetup, 0),
        USER_LOCKEDOUT(R.string.errorTitleAccount, R.string.errorMsgUserLockedOut, 0),
        DEVICE_LOCKED_OUT(R.string.errorTitleAccount, R.string.changeDeviceMessage, 0),
        USER_CHANGE_DEVICE(R.string.errorTitleAccount, R.string.changeUserMessage, 0),
        NS_INVALID_TOKEN(R.string.errorTitleAccount, R.string.errorMsgInvalidToken, 0),
        NS_USER_DOES_NOT_EXIST(R.string.errorTitleAccount, R.string.errorMsgUserDoesNotExist, 0),
        NS_INVALID_VERSION(R.string.errorTitleAccount, R.string.errorMsgInvalidVersion, 0),
        NS_LOCKED_OUT(R.string.errorTitleAccount, R.string.errorMsgUserLockedOut, 0),
        NS_INVALID_DOMAIN(R.string.errorTitleAccount, R.string.errorMsgUnexpected, 0),
        NS_INVALID_APP_KEY(R.string.errorTitleAccount, R.string.errorMsgUnexpected, 0),
        NS_INVALID_PASSWORD(R.string.errorTitleAccount, R.string.errorMsgInvalidPassword, 0),
        NS_INVALID_USER_NAME(R.string.errorTitleAccount, R.string.invalidEmailAddressErrorMessage, 0),
        NS_INVALID_REGISTRATION(R.string.errorTitleAccount, R.string.errorMsgInvalidRegistration, 0),
        NS_INVALID_USER(R.string.errorTitleAccount, R.string.errorMsgInvalidPassword, 0),
        NS_DUPLICATE_USER(R.string.errorTitleAccount, R.string.accountAlreadyRegisteredErrorMessage, 0),
        NS_INVALID_REGION_UNSUPPORTED(R.string.errorTitleAccount, R.string.errorMsgRegionUnsupported, 0),
        NS_DUPLICATE_PROFESSIONAL_ACCOUNT(R.string.errorTitleAccount, R.string.errorMsgProfessionalAccount, 0),
        NS_UNEXPECTED(R.string.errorTitleAccount, R.string.errorMsgUnexpected, 0),
        ACCOUNT_AUTHENTICATION_FAILED(R.string.errorTitleAccount, R.string.errorMsgInvalidToken, 0),
        ACCOUNT_AUTHENTICATION_FAILED_WITHOUT_CODE(R.string.errorTitleAccount, R.string.errorMsgInvalidToken, 0),
        ACCOUNT_ALREADY_REGISTERED(R.string.errorTitleAccount, R.string.accountAlreadyRegisteredErrorMessage, 0),
        ACCOUNT_REGION_INVALID(R.string.errorTitleAccount, R.string.errorMsgRegionUnsupported, 0),
        MUST_WIPE_APP_DATA(R.string.errorTitleAccount, R.string.errorMsgUnexpected, 0),
        /**
         * INTERNAL_ERROR and SYS_UNEXPECTED use the unexpected title, not the account or sensor
         * one.
         */
        INTERNAL_ERROR(R.string.errorTitleUnexpected, R.string.errorMsgUnexpected, 0),
        /**
         * The SAS_ constants use the sensor title. Corrupt responses and transmission errors share
         * the scan error message.
         */
        SAS_SENSOR_ALREADY_STARTED(R.string.errorTitleSensor, R.string.errorMsgSensorAlreadyStarted, 0),
        SAS_SENSOR_COLD(R.string.errorTitleSensor, R.string.errorMsgSensorCold, 0),
        SAS_SENSOR_HOT(R.string.errorTitleSensor, R.string.errorMsgSensorHot, 0),
        SAS_SENSOR_EARLY_ATTENUATION(R.string.errorTitleSensor, R.string.errorMsgSensorTemporaryProblem, 0),
        SAS_SENSOR_EXPIRED(R.string.errorTitleSensor, R.string.errorMsgSensorExpired, 0),
        SAS_SENSOR_INSERTION_FAILURE(R.string.errorTitleSensor, R.string.errorMsgSensorInsertionFailure, 0),
        SAS_SENSOR_IN_WARMUP(R.string.errorTitleSensor, R.string.errorMsgSensorInWarmup, 0),
        SAS_SENSOR_NOT_ACTIVE(R.string.errorTitleSensor, R.string.errorMsgSensorNotActive, 0),
        SAS_SENSOR_NOT_COMPATIBLE(R.string.errorTitleSensor, R.string.errorMsgSensorNotCompatible, 0),
        SAS_SENSOR_REMOVED(R.string.errorTitleSensor, R.string.errorMsgSensorRemoved, 0),
        SAS_SENSOR_RESPONSE_CORRUPT(R.string.errorTitleSensor, R.string.errorMsgSensorScanError, 0),
        SAS_SENSOR_TEMPORARY_PROBLEM(R.string.errorTitleSensor, R.string.errorMsgSensorTemporaryProblem, 0),
        SAS_SENSOR_TERMINATED(R.string.errorTitleSensor, R.string.errorMsgSensorTerminated, 0),
        SAS_SENSOR_TRANSMISSION_ERROR(R.string.errorTitleSensor, R.string.errorMsgSensorScanError, 0),
        SAS_UNEXPECTED(R.string.errorTitleSensor, R.string.errorMsgUnexpected, 0),
        SYS_INVALID_LICENSE(R.string.errorTitleLicense, R.string.errorMsgInvalidLicense, 0),
        SYS_UNEXPECTED(R.string.errorTitleUnexpected, R.string.errorMsgUnexpected, 0);

        /** The message string. Every caller passes false; no type has a second wording. */
        @Suppress("UNUSED_PARAMETER")
        fun messageRes(alternate: Boolean): Int = messageId

        /**
         * Returns the same as messageRes, which ignores the flag.
         */
        fun errorMessageRes(alternate: Boolean): Int = messageRes(alternate)

        fun titleRes(): Int = titleId

        /**
         * Every type gets the same warning icon, whatever its title.
         */
        fun iconRes(): Int = R.drawable.ic_dialog_warning

        /** "label: TYPE", for log lines. */
        fun labeled(label: String): String = "$label: $name"
    }

    companion object {
        /**
         * The type an error stands for: its own type for an ActivationException, NETWORK_UNREACHABLE
         * for an I/O failure, SYS_UNEXPECTED for anything else or for null.
         */
        /** errorTypeOf under the name the login error handler uses. */
        fun toErrorType(e: Throwable?): ActivationErrorType = errorTypeOf(e)

        /** errorTypeOf under the name the request error dialogs use. */
        fun fromThrowable(e: Throwable?): ActivationErrorType = errorTypeOf(e)

        /**
         * Checks each link from outermost to innermost and returns at the first match, so the
         * outermost ActivationException or IOException decides. For example, an
         * ActivationException(NS_UNEXPECTED) wrapping an IOException gives NS_UNEXPECTED, while a
         * RuntimeException wrapping an IOException gives NETWORK_UNREACHABLE.
         */
        @JvmStatic
        fun errorTypeOf(e: Throwable?): ActivationErrorType {
            var t = e
            while (t != null) {
                if (t is ActivationException) return t.errorType
                if (t is IOException) return ActivationErrorType.NETWORK_UNREACHABLE
                // Ends the walk if a Throwable reports itself as its own cause, which an
                // overridden getCause could do, so the loop cannot spin on that link.
                if (t.cause === t) break
                t = t.cause
            }
            // Reached for null input and for a chain where no link matches.
            return ActivationErrorType.SYS_UNEXPECTED
        }
    }
}
