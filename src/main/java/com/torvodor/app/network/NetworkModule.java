/*
 * Builds a NumeraAccountRepository by setting its fields one by one: a NumeraWebApi over a
 * NetworkClient, the app services passed in, and MutableValue wrappers over keys of the given
 * preferences. One Gson, with the LocalDate adapter, serves both the web API and the preferences
 * kept as JSON, so a date of birth has the same form in both. An application id is created when
 * none is set and kept after that.
 */
package com.torvodor.app.network;

import android.content.Context;
import android.content.SharedPreferences;

import com.abbottdiabetescare.flashglucose.sensorabstractionservice.TimeOsFunctions;
import com.google.gson.Gson;
import com.torvodor.app.core.App;
import com.torvodor.app.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

import org.joda.time.LocalDate;

import unnamed.ConsentTracker;
import unnamed.GlucoseSource;
import unnamed.MutableValue;
import unnamed.SensorRecord;
import unnamed.SensorSessionState;
import unnamed.SensorSettings;
import unnamed.UserSettings;

/**
 * Builds the account repository with its web API and the stored account values it works on.
 * The component holds the one repository the app uses.
 */
public final class NetworkModule {

    /** Keys of per-user values that a different user's sign-in clears. */
    static final String[] PER_USER_KEYS = {
            "hipaa_consent_upload_requested",
            "rwe_consent_upload_requested",
            "pen_consent_upload_requested",
    };

    /**
     * No instances; only static builders.
     */
    private NetworkModule() {
    }

    /** A preference value kept as JSON. */
    static <T> MutableValue<T> ofJson(SharedPreferences preferences, String key, final Gson gson, final Class<T> type) {
        // The default is null, so an absent key reads as null. The adapter keeps the value as a
        // JSON string under the key.
        return new MutableValue<>(preferences, key, null, new MutableValue.Adapter<T>() {
            @Override
            public T read(SharedPreferences p, String k, T defaultValue) {
                String json = p.getString(k, null);
                return json == null ? defaultValue : gson.fromJson(json, type);
            }

            @Override
            public void write(SharedPreferences.Editor editor, String k, T value) {
                // The value is written as the JSON this Gson produces, which the read above parses
                // back into the requested class.
                editor.putString(k, gson.toJson(value));
            }
        });
    }

    public static NumeraAccountRepository createAccountRepository(App app, Context context, SharedPreferences preferences,
                                                                  GlucoseSource glucoseSource, TimeOsFunctions timeOsFunctions,
                                                                  ConsentTracker analytics, DatabaseHelper database,
                                                                  MutableValue<Long> hipaaConsent, MutableValue<Long> rweConsent) {
        NumeraAccountRepository repository = new NumeraAccountRepository();
        Gson gson = NumeraWebApi.createGson();
        repository.domain = context.getPackageName();
        repository.gatewayType = "android";
        repository.gson = gson;
        repository.api = new NumeraWebApi(new NetworkClient(context, gson));
        repository.app = app;
        repository.sensorManager = glucoseSource;
        repository.timeOsFunctions = timeOsFunctions;
        repository.analytics = analytics;
        repository.localDatabase = database;

        // These are suppliers, so the locale is read at each call and a language change after
        // start-up is seen. The app code uses the first locale of the resources' configuration,
        // and the phone code uses the JVM default.
        repository.appCultureCode = () -> context.getResources().getConfiguration().getLocales().get(0).toLanguageTag();
        repository.phoneCultureCode = () -> Locale.getDefault().toLanguageTag();

        // Sign-in state reads as OFF when nothing is stored.
        repository.loginState = MutableValue.ofEnum(preferences, "account_session_state", SensorSessionState.OFF, SensorSessionState.class);
        repository.userSettings = ofJson(preferences, "account_user_settings", gson, UserSettings.class);
        repository.sensorSettings = ofJson(preferences, "account_sensor_settings", gson, SensorSettings.class);
        repository.accountId = MutableValue.ofString(preferences, "accountId", null);
        // The last profile answer is cached as SessionResponse JSON.
        repository.profileCache = ofJson(preferences, "account_profile", gson, NetworkService.SessionResponse.class);
        repository.email = MutableValue.ofString(preferences, "account_email", null);
        repository.firstName = MutableValue.ofString(preferences, "account_first_name", null);
        repository.lastName = MutableValue.ofString(preferences, "account_last_name", null);
        repository.dateOfBirth = ofJson(preferences, "account_date_of_birth", gson, LocalDate.class);
        repository.country = MutableValue.ofString(preferences, "account_country", null);
        // The two consent values come from the caller rather than from keys set up here.
        repository.hipaaConsent = hipaaConsent;
        repository.rweConsent = rweConsent;
        // Reads as -1 when no value is stored.
        repository.novoConsent = MutableValue.ofLong(preferences, "novo_consent_time", -1L);

        repository.applicationId = MutableValue.ofString(preferences, "application_id", null);
        // A random UUID is set only when applicationId reports no value, so later builds keep the
        // same id.
        if (!repository.applicationId.isSet()) {
            repository.applicationId.set(UUID.randomUUID().toString());
        }
        repository.invalidVersionFlag = MutableValue.ofBoolean(preferences, "invalid_version", false);
        // The alarm levels read as null until they are set.
        repository.alarmLow = MutableValue.ofFloat(preferences, "account_alarm_low", null);
        repository.alarmHigh = MutableValue.ofFloat(preferences, "account_alarm_high", null);
        repository.alarmTarget = MutableValue.ofFloat(preferences, "account_alarm_target", null);
        repository.currentSensorSerial = MutableValue.ofString(preferences, "current_sensor_serial", null);
        repository.previousSensorSerial = MutableValue.ofString(preferences, "previous_sensor_serial", null);

        repository.pendingCallbacks = new ArrayList<>();
        // One SensorRecord per PER_USER_KEYS key, in array order, over the same preferences.
        for (String key : PER_USER_KEYS) {
            repository.pendingCallbacks.add(new SensorRecord(preferences, key));
        }
        return repository;
    }
}
