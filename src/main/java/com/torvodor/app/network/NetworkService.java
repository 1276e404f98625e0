package com.torvodor.app.network;

import android.content.Context;

import kotlinx.coroutines.CoroutineScope;

import com.torvodor.app.ui.account.RegistrationActivity;
import com.torvodor.app.upload.UniversalUpload;

import io.reactivex.Single;

import java.io.Serializable;


import org.joda.time.LocalDate;

import unnamed.ConsentUpdate;

/**
 * The account service as the app sees it: sign-in, registration, profile, consents and uploads.
 * Every request is a Single that runs the HTTP call when it is subscribed.
 */
public interface NetworkService {

    /** Outcome of a request that returns no data. */
    enum ResponseStatus {
        SUCCESSFUL,
        FAILED;

        /** Status 0 of the service is success; any other status is a failure. */
        public static ResponseStatus fromStatus(int status) {
            return status == 0 ? SUCCESSFUL : FAILED;
        }
    }

    /** The account profile as the service returns it. */
    class SessionResponse implements Serializable {
        public String accountId;
        public String email;
        public String firstName;
        public String lastName;
        public String parentFirstName;
        public String parentLastName;
        public String country;
        public LocalDate dateOfBirth;
        /** Age in full years from which the user is an adult in their country. */
        public int ageOfMajority;
    }

    int checkPasswordStrength(CharSequence password);

    Single<Boolean> uploadDeviceData(UniversalUpload upload, Context context);

    Single<ResponseStatus> fetchConsentStatus();

    boolean isSignedIn();

    Single<ResponseStatus> updateConsent(ConsentUpdate consentUpdate);

    Single<Boolean> checkAccountExists(String userName);

    Single<SessionResponse> getProfile();

    Single<Boolean> authenticate(CoroutineScope scope, Context context, String userName, String password, boolean forceReset, boolean changeUser, boolean isSignIn);

    Single<ResponseStatus> signOut();

    Single<Boolean> register(CoroutineScope coroutineScope, RegistrationActivity registrationActivity, String firstName, String lastName, String guardianFirstName, String guardianLastName, String password, String email, LocalDate dob, String country, boolean isHipaaAccepted, boolean isMCRAccepted);

    Single<ResponseStatus> signIn(CoroutineScope scope, Context context, String firstName, String lastName, String guardianFirstName, LocalDate dob, String password, String guardianLastName, String country, String cultureCode);

    Single<Boolean> verifyDateOfBirth(String country, LocalDate dob);

    Single<ResponseStatus> updateActiveSensor(String sensorId);

    Single<Boolean> changePassword(String password);

    Single<Boolean> resetPassword(String email);

    Single<Boolean> verifyStoredDateOfBirth();
}
