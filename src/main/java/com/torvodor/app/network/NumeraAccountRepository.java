/*
 * Runs account operations against a remote web API: password rules, sign-in and registration,
 * sign-out, profile and account checks, consent queries and updates, password change and reset,
 * date-of-birth checks, active-sensor updates and device data uploads. Each network method fills a
 * parameter object with the shared domain and gatewayType, and for most calls the current user
 * token from TokenProvider, then calls api and maps the returned Single through a handler built
 * with this repository. Server answers pass through handleErrorStatus, which turns every nonzero
 * status into an ActivationException and may delete the stored token. applyAuthenticationResult
 * then writes the account fields, consent timestamps and sensor serials into the shared
 * MutableValue fields. The public fields are used without null checks, so they must be assigned
 * before any method runs.
 */
package com.torvodor.app.network;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import kotlinx.coroutines.CoroutineScope;

import com.abbottdiabetescare.flashglucose.sensorabstractionservice.Sensor;
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.TimeOsFunctions;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.torvodor.app.core.App;
import com.torvodor.app.ui.HomeActivity;
import com.torvodor.app.ui.account.RegistrationActivity;
import com.torvodor.app.upload.UniversalUpload;

import java.io.IOException;
import java.io.StringWriter;
import java.sql.SQLException;
import java.util.ArrayList;

import io.reactivex.Single;


import org.joda.time.DateTime;
import org.joda.time.LocalDate;

import unnamed.SensorState;
import unnamed.UserSettings;
import unnamed.AnalyticsEvent;
import unnamed.ResponseStatusMapper;
import unnamed.MutableValue;
import unnamed.SwitchingCallback;
import unnamed.CoroutineLauncher;
import unnamed.ConsentTracker;
import unnamed.AppPreferences;
import unnamed.PreferenceEditors;
import unnamed.TokenProvider;
import unnamed.ActivationException;
import unnamed.Logger2;
import unnamed.GlucoseSource;
import unnamed.ResetCallbackHolder;
import unnamed.ConsentUpdate;
import unnamed.ConsentsPayload;
import unnamed.ConsentsResponse;
import unnamed.SensorSessionState;
import unnamed.SensorSettings;
import unnamed.SensorRecord;
import com.torvodor.app.database.DatabaseHelper;
import unnamed.DataException;
import unnamed.StringUtils;
import unnamed.ValueWrapper;
import unnamed.UploadHandler;
import unnamed.AccountResponseMapper;
import unnamed.ConsentResultMapper;
import unnamed.ConsentStatusMapper;
import unnamed.AuthHandler;
import unnamed.SignOutMapper;
import unnamed.ErrorMapper;
import unnamed.RegisterHandler;
import unnamed.AuthErrorHandler;
import unnamed.AuthResultApplier;
import unnamed.VerifyResultMapper;
import unnamed.ConsentErrorMapper;
import unnamed.PendingCallbackClearer;
import unnamed.ClearAccountDataAction;

/**
 * Numera account actions.
 */
public final class NumeraAccountRepository implements NetworkService {
    /**
     * Sent with nearly every request; verifyDateOfBirth is the one call that sends gatewayType
     * without domain.
     */
    public String        domain;
    public String        gatewayType;
    /**
     * Every network method calls this API and maps the Single it returns.
     */
    public NumeraWebApi  api;
    /**
     * Writes the activeSensor domain data in updateActiveSensor and parses the returned domainData
     * in applyAuthenticationResult.
     */
    public Gson          gson;
    public App           app;

    /**
     * Supplies the current sensor for the status 20 grace check and for serial tracking, and its
     * database is cleared when the user changes.
     */
    public GlucoseSource sensorManager;
    public TimeOsFunctions timeOsFunctions;
    /**
     * Used only by logAuthFailure.
     */
    public ConsentTracker analytics;
    /**
     * Wiped by clearAll when a different user signs in over a stored account.
     */
    public DatabaseHelper localDatabase;

    public ResetCallbackHolder<ValueWrapper<Float>> floatStream;
    /**
     * Sent with authenticate, register and signIn; phoneCultureCode is sent only with register.
     */
    public ResetCallbackHolder<String> appCultureCode;
    public ResetCallbackHolder<String> phoneCultureCode;

    /**
     * Set to OFF when the previous user's data is wiped.
     */
    public MutableValue<SensorSessionState> loginState;

    public MutableValue<UserSettings>   userSettings;
    public MutableValue<SensorSettings> sensorSettings;

    /**
     * Read to decide whether a user change must wipe stored data, then set from the authentication
     * result.
     */
    public MutableValue<String> accountId;

    /**
     * Cleared on a user change; no other method here writes it.
     */
    public MutableValue<SessionResponse> profileCache;
    /**
     * Also serves as the user name for signIn and changePassword, so it must hold the account's
     * address before those are called.
     */
    public MutableValue<String> email;
    public MutableValue<String> firstName;
    public MutableValue<String> lastName;
    public MutableValue<LocalDate> dateOfBirth;
    public MutableValue<String> country;

    /**
     * Each consent holds -1 until the server returns a response timestamp for it.
     */
    public MutableValue<Long> hipaaConsent;
    public MutableValue<Long> rweConsent;
    public MutableValue<Long> novoConsent;

    /**
     * Sent with authenticate, register and signIn.
     */
    public MutableValue<String> applicationId;

    /**
     * Set to true when the server answers with status 37.
     */
    public MutableValue<Boolean> invalidVersionFlag;

    /**
     * Alarm thresholds, cleared when a different user signs in.
     */
    public MutableValue<Float> alarmLow;
    public MutableValue<Float> alarmHigh;
    public MutableValue<Float> alarmTarget;

    /**
     * The current serial tracks the sensor in use; the previous serial holds the activeSensor
     * value the server had stored for the account.
     */
    public MutableValue<String> currentSensorSerial;
    public MutableValue<String> previousSensorSerial;

    /**
     * Each entry is passed to a PendingCallbackClearer when the previous user's data is wiped.
     */
    public ArrayList<SensorRecord> pendingCallbacks;

    /**
     * Returns 1 for an acceptable password, otherwise a code for the first rule it breaks.
     */
    @Override
    public int checkPasswordStrength(CharSequence password) {
        // Length counts UTF-16 units, so a character outside the Basic Multilingual Plane counts
        // twice toward both limits; "Abc1234" has 7 units and returns 2.
        if (password.length() < 8) {
            return 2;
        }

        if (password.length() > 36) {
            return 3;
        }

        boolean hasDigit = false;
        boolean hasUpper = false;
        boolean hasLower = false;
        boolean hasWhitespace = false;

        int codePoint;
        // Steps by code point so a surrogate pair is classified as one character, and all four
        // flags are gathered before any test. The returns below therefore follow a fixed priority:
        // whitespace first, then upper case, lower case and digit. "Pass word1" returns 4 even
        // though it has all three classes, and "password1" returns 5.
        for (int i = 0; i < password.length(); i = Character.offsetByCodePoints(password, i, 1)) {
            codePoint = Character.codePointAt(password, i);
            // isDigit and the case tests accept any Unicode digit or letter, not only ASCII ones.
            hasDigit |= Character.isDigit(codePoint);
            hasUpper |= Character.isUpperCase(codePoint);
            hasLower |= Character.isLowerCase(codePoint);
            hasWhitespace |= Character.isWhitespace(codePoint);
        }

        if (hasWhitespace) {
            return 4;
        }

        if (!hasUpper) {
            return 5;
        }

        if (!hasLower) {
            return 6;
        }

        if (!hasDigit) {
            return 7;
        }

        return 1;
    }

    @Override
    public Single<Boolean> uploadDeviceData(UniversalUpload upload, Context context) {
        // The handler receives this same parameters object and the context as well as the
        // repository.
        NumeraWebApi.UploadData.Parameters parameters = new NumeraWebApi.UploadData.Parameters();
        parameters.deviceData = upload;
        parameters.userToken = TokenProvider.getCurrentUserToken(this.app);
        parameters.domain = this.domain;
        parameters.gatewayType = this.gatewayType;

        return this.api.uploadData(parameters).map(new UploadHandler(this, parameters, context));
    }

    @Override
    public Single<ResponseStatus> fetchConsentStatus() {
        // Two mapping stages run in order: the error mapper sees the raw response first, and the
        // result mapper then turns it into a ResponseStatus.
        return api.getConsentStatus(domain, gatewayType, TokenProvider.getCurrentUserToken(this.app))
                .map(new ConsentErrorMapper(1, this))
                .map(new ConsentResultMapper(this, 1));
    }

    @Override
    public boolean isSignedIn() {
        // An "accountless" token is present but does not count as signed in, so this returns false
        // for it as well as for a null or blank token.
        String userToken = TokenProvider.getCurrentUserToken(app);
        if (userToken == null) {
            return false;
        }
        return StringUtils.isNotBlank(userToken) && !userToken.equals("accountless");
    }

    @Override
    public Single<ResponseStatus> updateConsent(ConsentUpdate consentUpdate) {
        // consentUpdate.type must not be null because its key is read here. The answer then passes
        // through a ConsentResultMapper and a ConsentStatusMapper.
        NumeraWebApi.UpdateConsentParameters parameters = new NumeraWebApi.UpdateConsentParameters();
        parameters.domain = this.domain;
        parameters.gatewayType = this.gatewayType;
        parameters.userToken = TokenProvider.getCurrentUserToken(app);
        parameters.consent = consentUpdate.consent;
        parameters.type = consentUpdate.type.getKey();
        Single request = this.api.updateConsent(parameters);
        ConsentResultMapper resultMapper = new ConsentResultMapper(this, 0);
        Single mapped = request.map(resultMapper);
        ConsentStatusMapper statusMapper = new ConsentStatusMapper(7);
        return mapped.map(statusMapper);
    }

    @Override
    public Single<Boolean> checkAccountExists(String userName) {
        // No user token is sent, so this works before anyone has signed in.
        return api.checkAccount(
                domain, gatewayType, userName
        ).map(new AccountResponseMapper(this, 1));
    }

    @Override
    public Single<SessionResponse> getProfile() {
        NumeraWebApi.GetProfileParameters parameters = new NumeraWebApi.GetProfileParameters();
        parameters.userToken = TokenProvider.getCurrentUserToken(this.app);
        parameters.domain = this.domain;
        parameters.gatewayType = this.gatewayType;
        return this.api.getProfile(parameters).map(new AccountResponseMapper(this, 0));
    }

    @Override
    public Single<Boolean> authenticate(CoroutineScope scope, Context context, String userName, String password, boolean forceReset, boolean changeUser, boolean isSignIn) {

        // forceReset goes to the server as setDevice. changeUser and isSignIn are not sent; they
        // reach AuthHandler together with scope and context.
        NumeraWebApi.AuthenticateParameters parameters = new NumeraWebApi.AuthenticateParameters();
        parameters.domain = this.domain;
        parameters.gatewayType = this.gatewayType;
        parameters.userName = userName;
        parameters.password = password;
        parameters.applicationId = this.applicationId.get();
        parameters.setDevice = forceReset;
        parameters.appCultureCode = this.appCultureCode.get();
        return this.api
                .authenticate(parameters)
                .map(new AuthHandler(this,scope,context,changeUser,isSignIn));
    }

    @Override
    public Single<ResponseStatus> signOut() {
        // Uses the previous user token from TokenProvider, while the other calls here use the
        // current token.
        NumeraWebApi.SignOutParameters parameters = new NumeraWebApi.SignOutParameters();
        parameters.domain = this.domain;
        parameters.gatewayType = this.gatewayType;
        parameters.userToken = TokenProvider.getPreviousUserToken(this.app);
        return this.api
                .signOut(parameters)
                .map(new SignOutMapper(4, this))
                .map(new ErrorMapper(3));
    }

    @Override
    public Single<Boolean> register(CoroutineScope coroutineScope, RegistrationActivity registrationActivity, String firstName, String lastName, String guardianFirstName, String guardianLastName, String password, String email, LocalDate dob, String country, boolean isHipaaAccepted, boolean isMCRAccepted) {

        // The e-mail address is sent as both userName and email, and domainData is left null.
        // isHipaaAccepted becomes crmAgreement, and isMCRAccepted is wrapped in a ConsentsPayload.
        NumeraWebApi.RegisterParameters parameters = new NumeraWebApi.RegisterParameters();
        parameters.domain = this.domain;
        parameters.gatewayType = this.gatewayType;
        parameters.firstName = firstName;
        parameters.lastName = lastName;
        parameters.guardianFirstName = guardianFirstName;
        parameters.guardianLastName = guardianLastName;
        parameters.userName = email;
        parameters.password = password;
        parameters.email = email;
        parameters.domainData = null;
        parameters.country = country;
        parameters.crmAgreement = isHipaaAccepted;
        parameters.dateOfBirth = dob;
        parameters.applicationId = applicationId.get();
        parameters.appCultureCode = this.appCultureCode.get();
        parameters.phoneCultureCode = this.phoneCultureCode.get();
        parameters.consents = new ConsentsPayload(isMCRAccepted);

        Single<NumeraWebApi.NumeraResponse<NumeraWebApi.AuthenticationResult>> request = this.api.register(parameters);
        RegisterHandler handler = new RegisterHandler(this, parameters, coroutineScope, registrationActivity);
        return request.map(handler);
    }

    @Override
    public Single<ResponseStatus> signIn(CoroutineScope scope, Context context, String firstName, String lastName, String guardianFirstName, LocalDate dob, String password, String guardianLastName, String country, String cultureCode) {
        // The user name comes from the stored email, not from a parameter, and setDevice is always
        // false here. The name, birth date, country and culture values are not part of the login;
        // they go to the applier.
        NumeraWebApi.AuthenticateParameters parameters = new NumeraWebApi.AuthenticateParameters();
        parameters.domain = domain;
        parameters.gatewayType = gatewayType;
        parameters.userName = email.get();
        parameters.password = password;
        parameters.applicationId = applicationId.get();
        parameters.setDevice = false;
        parameters.appCultureCode = appCultureCode.get();

        Single<NumeraWebApi.NumeraResponse<NumeraWebApi.AuthenticationResult>> request = api.authenticate(parameters);
        // The error handler runs on the authentication answer before flatMap, so a failed login
        // never reaches the applier.
        AuthErrorHandler errorHandler = new AuthErrorHandler(2, this);
        Single<NumeraWebApi.NumeraResponse<NumeraWebApi.AuthenticationResult>> mapped = request.map(errorHandler);
        AuthResultApplier applier = new AuthResultApplier(this, firstName, lastName, country, cultureCode, guardianFirstName, guardianLastName, dob, scope, context);
        // The applier runs once the authentication answer is in and sends the profile change.
        return mapped.flatMap(applier);
    }

    @Override
    public Single<Boolean> verifyDateOfBirth(String country, LocalDate dob) {
        // A null date returns false at once without a request. Otherwise it is sent as yyyyMMdd,
        // so 9 March 2005 becomes "20050309". No domain or token is sent.
        if (dob != null) {
            return this.api.verifyDateOfBirth(this.gatewayType, country, dob.toString("yyyyMMdd")).map(new VerifyResultMapper(this, 0));
        }
        return Single.just(Boolean.FALSE);
    }

    @Override
    public Single<ResponseStatus> updateActiveSensor(String sensorId) {
        NumeraWebApi.DomainDataUpdateParameters parameters = new NumeraWebApi.DomainDataUpdateParameters();
        parameters.domain = this.domain;
        parameters.gatewayType = this.gatewayType;
        parameters.userToken = TokenProvider.getCurrentUserToken(this.app);
        // Serialises {"activeSensor": sensorId} as the domain data string; sensorId "ABC" gives
        // {"activeSensor":"ABC"}. This is the same key applyAuthenticationResult reads back.
        JsonObject root = new JsonObject();
        root.addProperty("activeSensor", sensorId);
        StringWriter writer = new StringWriter();
        try {
            gson.toJson(root, gson.newJsonWriter(writer));
        } catch (IOException e) {
            // The IOException is rethrown wrapped, so it surfaces as an exception thrown by this
            // method itself rather than as an error inside the returned Single.
            throw new DataException(e);
        }
        parameters.domainData = writer.toString();
        Single request = this.api.updateDomainData(parameters);
        SwitchingCallback callback = new SwitchingCallback(3, this);
        Single mapped = request.map(callback);
        ResponseStatusMapper statusMapper = new ResponseStatusMapper(5);
        return mapped.map(statusMapper);
    }

    @Override
    public Single<Boolean> changePassword(String password) {
        NumeraWebApi.ChangePasswordParameters parameters = new NumeraWebApi.ChangePasswordParameters();
        parameters.password = password;
        parameters.domain = this.domain;
        parameters.gatewayType = this.gatewayType;
        parameters.userToken = TokenProvider.getCurrentUserToken(this.app);
        // The stored email is sent as the user name alongside the current token.
        parameters.userName = this.email.get();
        return this.api
            .changePassword(parameters)
            .map(new VerifyResultMapper(this, 1));
    }

    /** Asks the service to reset the password of the account with this e-mail address. */
    @Override
    public Single<Boolean> resetPassword(String email) {
        NumeraWebApi.ResetPasswordParameters parameters = new NumeraWebApi.ResetPasswordParameters();
        parameters.domain = this.domain;
        parameters.gatewayType = this.gatewayType;
        // No token is sent; the answer is mapped the same way as in changePassword.
        parameters.email = email;
        return this.api
            .resetPassword(parameters)
            .map(new VerifyResultMapper(this, 1));
    }

    @Override
    public Single<Boolean> verifyStoredDateOfBirth() {
        // If no birth date is stored, dob stays null and verifyDateOfBirth returns false without a
        // request; country.get() is still read first.
        LocalDate dob = null;
        if (dateOfBirth.isSet()) {
            dob = dateOfBirth.get();
        }
        return this.verifyDateOfBirth(this.country.get(), dob);
    }

    public final boolean handleAuthenticationResult(NumeraWebApi.NumeraResponse<NumeraWebApi.AuthenticationResult> response) {
        // handleErrorStatus throws for any nonzero status, so the token below is stored only after
        // a status 0 answer. A null context means a forced logout here never opens HomeActivity.
        this.handleErrorStatus(response, null);
        NumeraWebApi.AuthenticationData result = response.getResult();
        // The token is stored even when blank; the return value then reports false.
        AppPreferences.Companion.setUserToken(this.app, result.userToken);
        return StringUtils.isNotBlank(result.userToken);
    }

    /**
     * Status 0 resets the error stamp and returns normally; every other status ends in an
     * ActivationException. Statuses 5 and 24 fall through to the token deletion at the end, and 20
     * runs its own grace logic first.
     */
    public final void handleErrorStatus(NumeraWebApi.NumeraResponse response, Context context) {
        ActivationException.ActivationErrorType invalidToken = ActivationException.ActivationErrorType.NS_INVALID_TOKEN;

        SharedPreferences.Editor editor = App.appPreferences.edit();
        int status = response.getStatus();

        Logger2.log("Status: %s", String.valueOf(status));

        if (status != 0) {
            if (status != 5) {
                if (status == 20) {
                    Logger2.log("Invalid device received");
                    // The stamp records the first status 20 since the last status 0 answer, and 0
                    // means none is recorded. The first 20 only stores the stamp and throws,
                    // without a logout.
                    long lastErrorStamp = App.appPreferences.getLong("last_newyu_error_stamp", 0L);
                    long now = System.currentTimeMillis();
                    if (lastErrorStamp == 0L) {
                        editor.putLong("last_newyu_error_stamp", now);
                        editor.apply();
                        Logger2.log("No current timestamp fpr invalid device error, setting now");
                        throw new ActivationException(invalidToken);
                    }
                    Sensor<DateTime> activeSensor = this.sensorManager.getCurrentSensor();
                    // An unexpired, non-stale sensor prevents the logout but keeps the stamp, so
                    // the 10-day window keeps running.
                    if (activeSensor != null && activeSensor.getExpireTime().getTime() > now && !SensorState.isStale(activeSensor)) {
                        Logger2.log("Active sensor, no forced logout");
                        throw new ActivationException(invalidToken);
                    }
                    // 864000000 ms = 10 days
                    if (lastErrorStamp + 864000000L > now) {
                        Logger2.log("Timestamp, less than 10 days old");
                        throw new ActivationException(invalidToken);
                    }
                    Logger2.log("No active sensor and it has been 10 days since last successful upload without a 20 error");
                    // The report flag is set and the stamp returned to 0, so a later 20 starts a
                    // new grace window.
                    editor.putBoolean("report_newyu_auth", true);
                    editor.putLong("last_newyu_error_stamp", 0L);
                    editor.apply();
                    Logger2.log("Forcing a logout via token delete");
                    // When App.userId equals the "KEY_USER_TOKEN_CORRUPTED" marker, the token is
                    // left in place. Otherwise the user id and token are cleared and
                    // KEY_USER_TOKEN is removed, with null editors tolerated.
                    if (!"KEY_USER_TOKEN_CORRUPTED".equals(App.userId)) {
                        App.userId = null;
                        AppPreferences.Companion.setUserToken(this.app, null);
                        SharedPreferences.Editor tokenEditor = PreferenceEditors.getEditor(this.app, true);
                        if (tokenEditor != null) {
                            SharedPreferences.Editor removed = tokenEditor.remove("KEY_USER_TOKEN");
                            if (removed != null) {
                                removed.apply();
                            }
                        }
                    }
                    if (context != null) {
                        Intent intent = new Intent(context, HomeActivity.class);
                        // NEW_TASK is required when context is not an Activity, and CLEAR_TASK
                        // drops the existing task so HomeActivity starts fresh.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(intent);
                    }
                    throw new ActivationException(invalidToken);
                }
                if (status == 27) {
                    throw new ActivationException(ActivationException.ActivationErrorType.NS_USER_DOES_NOT_EXIST);
                }
                if (status == 37) {
                    // The flag is set before throwing so the invalid-version state outlives this
                    // call.
                    this.invalidVersionFlag.set(Boolean.TRUE);
                    throw new ActivationException(ActivationException.ActivationErrorType.NS_INVALID_VERSION);
                }
                if (status == 429) {
                    throw new ActivationException(ActivationException.ActivationErrorType.NS_LOCKED_OUT);
                }
                if (status == 15) {
                    throw new ActivationException(ActivationException.ActivationErrorType.NS_INVALID_DOMAIN);
                }
                if (status == 16) {
                    throw new ActivationException(ActivationException.ActivationErrorType.NS_INVALID_APP_KEY);
                }
                if (status != 24) {
                    if (status == 25) {
                        // Statuses 25 and 10, like 5 and 24, also send an analytics auth failure
                        // event before throwing.
                        this.logAuthFailure();
                        throw new ActivationException(ActivationException.ActivationErrorType.NS_INVALID_PASSWORD);
                    }
                    if (status == 29) {
                        throw new ActivationException(ActivationException.ActivationErrorType.NS_INVALID_USER_NAME);
                    }
                    if (status == 30) {
                        throw new ActivationException(ActivationException.ActivationErrorType.NS_INVALID_REGISTRATION);
                    }
                    // Codes not matched above reach this switch. 10 means invalid user, 11 and 12
                    // duplicate user, and the inner switch maps 50, 52 and 51. Any other code,
                    // such as 500, becomes NS_UNEXPECTED.
                    switch (status) {
                        case 10:
                            this.logAuthFailure();
                            throw new ActivationException(ActivationException.ActivationErrorType.NS_INVALID_USER);
                        case 11:
                        case 12:
                            throw new ActivationException(ActivationException.ActivationErrorType.NS_DUPLICATE_USER);
                        default:
                            switch (status) {
                                case 50:
                                case 52:
                                    throw new ActivationException(ActivationException.ActivationErrorType.NS_INVALID_REGION_UNSUPPORTED);
                                case 51:
                                    throw new ActivationException(ActivationException.ActivationErrorType.NS_DUPLICATE_PROFESSIONAL_ACCOUNT);
                                default:
                                    throw new ActivationException(ActivationException.ActivationErrorType.NS_UNEXPECTED);
                            }
                    }
                }
            }
            // Statuses 5 and 24: the token is no longer valid.
            this.logAuthFailure();
            // Same token deletion as in the status 20 branch, including the corrupted-marker
            // check.
            Logger2.log("Forcing a logout via token delete");
            if (!"KEY_USER_TOKEN_CORRUPTED".equals(App.userId)) {
                App.userId = null;
                AppPreferences.Companion.setUserToken(this.app, null);
                SharedPreferences.Editor tokenEditor = PreferenceEditors.getEditor(this.app, true);
                if (tokenEditor != null) {
                    SharedPreferences.Editor removed = tokenEditor.remove("KEY_USER_TOKEN");
                    if (removed != null) {
                        removed.apply();
                    }
                }
            }
            throw new ActivationException(invalidToken);
        }
        // Reached only for status 0. Clearing the stamp means the 10-day window counts only status
        // 20 answers with no successful answer between them.
        editor.putLong("last_newyu_error_stamp", 0L);
        editor.apply();
    }

    /**
     * The previous user's data is wiped only when changeUser is true and an account id is already
     * stored; otherwise the new result is written over the existing values.
     */
    public final boolean applyAuthenticationResult(CoroutineScope scope, Context context, NumeraWebApi.NumeraResponse<NumeraWebApi.AuthenticationResult> response, boolean changeUser) {
        // The stored account id is read before anything is written, so it reflects the previous
        // user.
        String accountId = this.accountId.get();
        Logger2.log("changeUser = %b", changeUser);
        Logger2.log("accountId = %s", accountId);
        if (changeUser) {
            if (StringUtils.isNotBlank(accountId)) {
                Logger2.log("Removing previous user data...");
                // This wipe does not check the corrupted-marker value that handleErrorStatus
                // tests. It runs before the response status is checked.
                App.userId = null;
                AppPreferences.Companion.setUserToken(this.app, null);
                SharedPreferences.Editor tokenEditor = PreferenceEditors.getEditor(this.app, true);
                if (tokenEditor != null) {
                    SharedPreferences.Editor removed = tokenEditor.remove("KEY_USER_TOKEN");
                    if (removed != null) {
                        removed.apply();
                    }
                }

                // country, the consents and currentSensorSerial are not cleared here; the first
                // two are overwritten below.
                this.accountId.clear();
                this.profileCache.clear();
                this.email.clear();
                this.firstName.clear();
                this.lastName.clear();
                this.dateOfBirth.clear();

                this.alarmHigh.clear();
                this.alarmTarget.clear();
                this.userSettings.clear();
                this.alarmLow.clear();
                this.sensorSettings.clear();
                this.loginState.set(SensorSessionState.OFF);
                this.pendingCallbacks.forEach(new PendingCallbackClearer(1, this));
                this.previousSensorSerial.clear();
                try {
                    // An SQLException aborts the method here. The sensor database, the background
                    // clear and the new token and account values are then never applied.
                    this.localDatabase.clearAll();
                } catch (SQLException e) {
                    throw new RuntimeException(e);
                }
                this.sensorManager.clearDatabase();
                // The account clean-up is launched on the given scope and may still be running
                // when this method returns.
                CoroutineLauncher.launch(scope, null, new ClearAccountDataAction(context), 3);
            }
        }
        // A nonzero status throws here, after any wipe above has already happened, and leaves the
        // account fields unchanged.
        boolean authenticated = handleAuthenticationResult(response);
        NumeraWebApi.AuthenticationResult result = response.getResult();
        Logger2.log("result.accountId = %s", result.accountId);
        Logger2.log("result.registerAccountID = %s", result.registerAccountID);
        // Falls back to registerAccountID when accountId is null, so a newly registered account
        // still gets an id.
        if (result.accountId != null) {
            this.accountId.set(result.accountId);
        } else {
            this.accountId.set(result.registerAccountID);
        }
        // These four are set even when the result holds null. dateOfBirth below is written only
        // when present, so an earlier value survives a result without one.
        this.email.set(result.email);
        this.firstName.set(result.firstName);
        this.lastName.set(result.lastName);
        this.country.set(result.country);

        // assume user has not given consent
        hipaaConsent.set(-1L);
        rweConsent.set(-1L);
        novoConsent.set(-1L);

        Logger2.log("Consent, assume user has not given consent Agreement");

        ConsentsResponse consentsResponse = result.consents;
        if (consentsResponse != null) {
            // Each consent is overwritten only when its timestamp is present. A result with hipaa
            // set and rwe null leaves rweConsent at -1.
            restoreConsent("HIPAA", consentsResponse.hipaa(), this.hipaaConsent);
            restoreConsent("RWE", consentsResponse.rwe(), this.rweConsent);
            restoreConsent("Novo", consentsResponse.novo(), this.novoConsent);
        }

        LocalDate dateOfBirth2 = result.dateOfBirth;
        if (dateOfBirth2 != null) {
            this.dateOfBirth.set(dateOfBirth2);
        }

        // Gson returns null for a null domainData string, which sends control to the else branch.
        JsonElement domainDataRoot = this.gson.fromJson(response.getResult().domainData, JsonElement.class);
        // When the domain data is missing or not an object, the active sensor's serial, if any,
        // becomes the current serial and the previous serial is left alone.
        if (domainDataRoot != null && domainDataRoot instanceof JsonObject) {
            JsonElement activeSensorValue = domainDataRoot.getAsJsonObject().get("activeSensor");
            if (activeSensorValue != null) {
                // A stored activeSensor that is not a primitive is ignored.
                if (activeSensorValue instanceof JsonPrimitive) {
                    String activeSensorString = activeSensorValue.getAsString();
                    Logger2.log("[LV] Current Active Sensor = %s", (Object) this.sensorManager.getCurrentSensor());
                    Logger2.log("[LV] Previously Active Sensor = %s", (Object) activeSensorString);
                    Logger2.log("[LV] User accountless = %s", (Object) App.activityTracker.isAccountless());
                    // If the user is not accountless or no sensor is active, the server's stored
                    // serial becomes the previous serial and the current one is cleared. An
                    // accountless user with an active sensor takes the same path only on a user
                    // change. Otherwise the current serial is set to the sensor's serial when it
                    // differs: stored "A" with sensor "B" gives a current serial of "B", and
                    // stored "B" changes nothing.
                    if (!App.activityTracker.isAccountless() || this.sensorManager.getCurrentSensor() == null) {
                        this.previousSensorSerial.set(activeSensorString);
                        this.currentSensorSerial.clear();
                    } else {
                        if (changeUser) {
                            this.previousSensorSerial.set(activeSensorString);
                            this.currentSensorSerial.clear();
                        } else if (!activeSensorString.equals(this.sensorManager.getCurrentSensor().getSerialNumber())) {
                            this.currentSensorSerial.set(this.sensorManager.getCurrentSensor().getSerialNumber());
                        }
                    }
                }
            }
        } else {
            if (this.sensorManager.getCurrentSensor() != null) {
                this.currentSensorSerial.set(this.sensorManager.getCurrentSensor().getSerialNumber());
            }
        }
        // True only when the status was 0 and the returned token is not blank.
        return authenticated;
    }

    /**
     * A null timestamp leaves the consent at its previous value, which the caller has already set
     * to -1.
     */
    public static void restoreConsent(String label, Long timestamp, MutableValue consent) {
        if (timestamp != null) {
            Logger2.log("Agreement, %s user profile indicates user has responded %s", label, timestamp.toString());
            consent.set(timestamp);
        }
    }

    /**
     * Called for statuses 5, 10, 24 and 25. It sends an event with a fixed name and type plus the
     * current time in milliseconds as a serializable Long.
     */
    public final void logAuthFailure() {
        AnalyticsEvent consentEvent = analytics.createEvent("FSLLAuthFailure");
        consentEvent.bundle.putString("type", "LVAuthFailure");
        Long timestamp = System.currentTimeMillis();
        consentEvent.bundle.putSerializable("timestamp", timestamp);
        consentEvent.send();
    }
}
