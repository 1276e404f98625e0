/*
 * Maps each account-service call to a path constant, a parameter class and a result type, and
 * hands all three to call, which wraps NetworkClient.post in a Single. The Type for
 * NumeraResponse<T> is built at run time, so Gson fills result with the right class even though
 * the generic type is erased. The parameter classes form a small hierarchy: BaseParameters carries
 * domain and gateway type, TokenParameters adds the user token, and most calls add their own
 * fields. Gson writes their non-null public fields as JSON, and LocalDate fields go through
 * LocalDateAdapter.
 */
package com.torvodor.app.network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.torvodor.app.upload.UniversalUpload;

import io.reactivex.Single;

import java.io.IOException;
import java.lang.reflect.Type;

import org.joda.time.LocalDate;

import unnamed.ConsentsPayload;
import unnamed.ConsentsResponse;

/**
 * The web API of the account service. Each call posts its parameters as JSON and answers a
 * NumeraResponse: a status (0 is success) and, for some calls, a result. A call runs when the
 * returned Single is subscribed.
 */
public class NumeraWebApi {

    /**
     * Paths are appended to the base URL, which NetworkClient uses without its trailing slash.
     */
    public static final String PATH_AUTHENTICATE = "/auth/authenticate";
    public static final String PATH_REGISTER = "/auth/register";
    public static final String PATH_SIGN_OUT = "/auth/signout";
    public static final String PATH_CHANGE_PASSWORD = "/auth/password/change";
    public static final String PATH_RESET_PASSWORD = "/auth/password/reset";
    public static final String PATH_CHECK_ACCOUNT = "/account/exists";
    public static final String PATH_GET_PROFILE = "/account/profile";
    public static final String PATH_UPDATE_PROFILE = "/account/profile/update";
    public static final String PATH_UPDATE_DOMAIN_DATA = "/account/domaindata";
    public static final String PATH_VERIFY_DOB = "/account/dob/verify";
    public static final String PATH_CONSENT_STATUS = "/consent/status";
    public static final String PATH_UPDATE_CONSENT = "/consent/update";
    public static final String PATH_UPLOAD = "/data/upload";

    private final NetworkClient client;

    public NumeraWebApi(NetworkClient client) {
        this.client = client;
    }

    /** The Gson the API reads and writes with: dates travel as "yyyy-MM-dd" strings. */
    public static Gson createGson() {
        return new GsonBuilder().registerTypeAdapter(LocalDate.class, new LocalDateAdapter()).create();
    }

    /**
     * Registered for LocalDate only, so String fields such as
     * VerifyDateOfBirthParameters.dateOfBirth pass through untouched.
     */
    static final class LocalDateAdapter extends TypeAdapter<LocalDate> {
        @Override
        public void write(JsonWriter out, LocalDate value) throws IOException {
            if (value == null) {
                out.nullValue();
            } else {
                // Written as a four-digit year, month and day joined by hyphens; a null date
                // becomes JSON null.
                out.value(value.toString("yyyy-MM-dd"));
            }
        }

        @Override
        public LocalDate read(JsonReader in) throws IOException {
            // A JSON null is consumed and read as a null date. Any other token must be a string
            // that LocalDate.parse accepts.
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            return LocalDate.parse(in.nextString());
        }
    }

    private <T> Single<NumeraResponse<T>> call(String path, Object parameters, Type resultType) {
        // For Boolean.class, this is the type NumeraResponse<Boolean>.
        Type responseType = TypeToken.getParameterized(NumeraResponse.class, resultType).getType();
        // fromCallable waits to post until the Single is subscribed and posts again on each
        // subscription. An IOException from post becomes the Single's error.
        return Single.fromCallable(() -> client.<NumeraResponse<T>>post(path, parameters, responseType));
    }

    // ---- responses ----

    public static class NumeraResponse<T> {
        /**
         * A primitive, so an answer that omits status leaves it at 0.
         */
        public int status;
        /**
         * Null when the answer has no result; calls typed Empty expect none.
         */
        public T result;

        public int getStatus() {
            return status;
        }

        public T getResult() {
            return result;
        }
    }

    public static class AuthenticationData {
        public String userToken;
    }

    /**
     * The answer of authenticate, register, updateProfile and updateDomainData, which adds the
     * account details to the user token.
     */
    public static class AuthenticationResult extends AuthenticationData {
        public String accountId;
        public String registerAccountID;
        public String email;
        public String firstName;
        public String lastName;
        public String country;
        public ConsentsResponse consents;
        public LocalDate dateOfBirth;
        public String domainData;
    }

    /**
     * The result type of calls that only report a status; having no fields, it accepts any object.
     */
    public static class Empty {
    }

    // ---- parameters ----

    public static class BaseParameters {
        /**
         * Inherited by every BaseParameters subclass. NetworkModule's repository holds the package
         * name as the domain and "android" as the gateway type.
         */
        public String domain;
        public String gatewayType;
    }

    public static class TokenParameters extends BaseParameters {
        /**
         * Identifies the signed-in user to calls that act on the account.
         */
        public String userToken;
    }

    public static class UploadData {
        public static class Parameters extends TokenParameters {
            /**
             * The whole upload goes in one request under this field.
             */
            public UniversalUpload deviceData;
        }
    }

    public static class UpdateConsentParameters extends TokenParameters {
        public boolean consent;
        public String type;
    }

    /**
     * Adds no fields, so the profile call sends only the domain, the gateway type and the token.
     */
    public static class GetProfileParameters extends TokenParameters {
    }

    public static class AuthenticateParameters extends BaseParameters {
        public String userName;
        public String password;
        public String applicationId;
        public boolean setDevice;
        public String appCultureCode;
    }

    /**
     * Like GetProfileParameters, this sends only the base fields and the token.
     */
    public static class SignOutParameters extends TokenParameters {
    }

    public static class RegisterParameters extends BaseParameters {
        public String firstName;
        public String lastName;
        public String guardianFirstName;
        public String guardianLastName;
        public String userName;
        public String password;
        public String email;
        public String domainData;
        public String country;
        public boolean crmAgreement;
        /**
         * Written through LocalDateAdapter, unlike the string date of VerifyDateOfBirthParameters.
         */
        public LocalDate dateOfBirth;
        public String applicationId;
        public String appCultureCode;
        public String phoneCultureCode;
        /**
         * Consents go with the registration in the same request.
         */
        public ConsentsPayload consents;
    }

    public static class UpdateProfileParameters extends TokenParameters {
        public String firstName;
        public String lastName;
        public String guardianFirstName;
        public String guardianLastName;
        public String country;
        public String cultureCode;
        public LocalDate dateOfBirth;
    }

    public static class DomainDataUpdateParameters extends TokenParameters {
        public String domainData;
    }

    public static class ChangePasswordParameters extends TokenParameters {
        public String userName;
        public String password;
    }

    public static class ResetPasswordParameters extends BaseParameters {
        public String email;
    }

    public static class CheckAccountParameters extends BaseParameters {
        public String userName;
    }

    /**
     * Not a BaseParameters, so it sends no domain. Its date is a string and is passed on exactly
     * as given.
     */
    public static class VerifyDateOfBirthParameters {
        public String gatewayType;
        public String country;
        public String dateOfBirth;
    }

    // ---- calls ----

    public Single<NumeraResponse<Empty>> uploadData(UploadData.Parameters parameters) {
        // Only the status of the answer matters; the Empty result has no content.
        return call(PATH_UPLOAD, parameters, Empty.class);
    }

    /** The consents of the signed-in user; the service knows the user by userToken. */
    public Single<NumeraResponse<ConsentsResponse>> getConsentStatus(String domain, String gatewayType, String userToken) {
        // Built here from plain values, unlike most calls, which take a ready parameter object.
        TokenParameters parameters = new TokenParameters();
        parameters.domain = domain;
        parameters.gatewayType = gatewayType;
        parameters.userToken = userToken;
        return call(PATH_CONSENT_STATUS, parameters, ConsentsResponse.class);
    }

    public Single<NumeraResponse<Empty>> updateConsent(UpdateConsentParameters parameters) {
        return call(PATH_UPDATE_CONSENT, parameters, Empty.class);
    }

    /** Answers whether an account with this user name exists. */
    public Single<NumeraResponse<Boolean>> checkAccount(String domain, String gatewayType, String userName) {
        CheckAccountParameters parameters = new CheckAccountParameters();
        parameters.domain = domain;
        parameters.gatewayType = gatewayType;
        parameters.userName = userName;
        // The result is the yes-or-no answer, and the status still tells whether the call itself
        // succeeded.
        return call(PATH_CHECK_ACCOUNT, parameters, Boolean.class);
    }

    public Single<NumeraResponse<NetworkService.SessionResponse>> getProfile(GetProfileParameters parameters) {
        return call(PATH_GET_PROFILE, parameters, NetworkService.SessionResponse.class);
    }

    public Single<NumeraResponse<AuthenticationResult>> authenticate(AuthenticateParameters parameters) {
        // The result carries userToken together with the account details as an
        // AuthenticationResult.
        return call(PATH_AUTHENTICATE, parameters, AuthenticationResult.class);
    }

    public Single<NumeraResponse<Empty>> signOut(SignOutParameters parameters) {
        return call(PATH_SIGN_OUT, parameters, Empty.class);
    }

    /** Registers the account and signs it in: the result carries the new user token. */
    public Single<NumeraResponse<AuthenticationResult>> register(RegisterParameters parameters) {
        return call(PATH_REGISTER, parameters, AuthenticationResult.class);
    }

    public Single<NumeraResponse<AuthenticationResult>> updateProfile(UpdateProfileParameters parameters) {
        // Answers with an AuthenticationResult, so the updated profile comes back in the same
        // shape as after authentication.
        return call(PATH_UPDATE_PROFILE, parameters, AuthenticationResult.class);
    }

    /** Answers whether a user born on dateOfBirth (yyyyMMdd) is a minor in country. */
    public Single<NumeraResponse<Boolean>> verifyDateOfBirth(String gatewayType, String country, String dateOfBirth) {
        VerifyDateOfBirthParameters parameters = new VerifyDateOfBirthParameters();
        parameters.gatewayType = gatewayType;
        parameters.country = country;
        parameters.dateOfBirth = dateOfBirth;
        return call(PATH_VERIFY_DOB, parameters, Boolean.class);
    }

    /** Stores the account's domain data; the answer carries the account's (renewed) token. */
    public Single<NumeraResponse<AuthenticationResult>> updateDomainData(DomainDataUpdateParameters parameters) {
        return call(PATH_UPDATE_DOMAIN_DATA, parameters, AuthenticationResult.class);
    }

    public Single<NumeraResponse<Empty>> changePassword(ChangePasswordParameters parameters) {
        // Sends the signed-in user's token along with the new password.
        return call(PATH_CHANGE_PASSWORD, parameters, Empty.class);
    }

    public Single<NumeraResponse<Empty>> resetPassword(ResetPasswordParameters parameters) {
        // Carries only the base fields and the email, with no token.
        return call(PATH_RESET_PASSWORD, parameters, Empty.class);
    }
}
