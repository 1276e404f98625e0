/*
 * Collects a first name, last name and date of birth during setup and submits the date for
 * verification. onCreate wires the views, makes the date field open a picker instead of accepting
 * typed text, and enables submit from the three field validators. The picker reports back through
 * onDateSet, which goes through setBirthDate so the field and birthDate stay in step, and
 * onSaveInstanceState and onCreate round-trip that date. submitDetails checks connectivity, then
 * verifies on an IO thread behind a progress dialog. onDestroy disposes both subscriptions and
 * dismisses the dialogs. The network service, connectivity flag and time source all come from
 * applyTheme.
 */
package com.torvodor.app.ui.setup;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.abbottdiabetescare.flashglucose.sensorabstractionservice.TimeOsFunctions;
import com.freestylelibre.app.es.R;
import com.torvodor.app.network.NetworkService;
import com.torvodor.app.ui.account.AccountBenefitsActivity;
import com.torvodor.app.ui.common.BaseActivity;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import androidx.fragment.app.FragmentManager;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.observers.ConsumerSingleObserver;
import io.reactivex.internal.observers.LambdaObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

import unnamed.AlertDialogs;
import unnamed.AppComponent;
import unnamed.AppComponentImpl;
import unnamed.AppConstants;
import unnamed.ActivitySource;
import unnamed.ConstantMapper;
import unnamed.CoroutineLauncher;
import unnamed.DateOfBirthValidator;
import unnamed.DialogButton;
import unnamed.DialogUtils;
import unnamed.ConsentTracker;
import unnamed.FirstNameValidator;
import unnamed.LastNameValidator;
import unnamed.Logger2;
import unnamed.ResetCallbackHolder;
import unnamed.RxUtils;
import unnamed.SubmitCallback;
import unnamed.SubmitErrorConsumer;
import unnamed.SubmitResultConsumer;
import unnamed.TimeUtils;
import unnamed.ValidationUtils;

public class NameAndBirthDateActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener
{
    public static final int REQUEST_CODE = 0;

    public Button submitButton;
    public EditText firstNameField;
    public EditText lastNameField;
    public EditText birthDateField;
    /**
     * Null until picked or restored; every assignment in this class goes through setBirthDate,
     * which keeps the text field in step.
     */
    public LocalDate birthDate;
    /**
     * onCreate replaces this default with the "country_code" extra, which is null when the
     * launching intent lacks that extra.
     */
    public String countryCode = "";
    public AlertDialog networkDialog;
    public ProgressDialog progressDialog3;

    public Disposable validationSubscription;
    public Disposable submitSubscription;

    /**
     * Replaced in onCreate from the launching intent; onBackPressed picks its destination from
     * this value's ordinal.
     */
    public ActivitySource launchSource = ActivitySource.NONE;

    public NetworkService api;
    public ResetCallbackHolder<Boolean> networkConnected;
    public ConsentTracker tracker;
    public TimeOsFunctions timeSource;

    /**
     * Mirrors the date into the field as a short date, or clears the field for null. Because the
     * field's text feeds the date-of-birth validator, each call also re-evaluates whether submit
     * is enabled.
     */
    public final void setBirthDate(LocalDate date)
    {
        birthDate = date;

        if (date != null)
        {
            DateTimeFormatter dateTimeFormatter = DateTimeFormat.shortDate().withLocale(null);

            birthDateField.setText(dateTimeFormatter.print(birthDate));
        }
        else
        {
            birthDateField.setText(null);
        }
    }

    /**
     * Opens the picker at the current birthDate, or at today minus
     * AppConstants.DEFAULT_BIRTH_DATE_OFFSET when none is set.
     */
    public final void showDatePicker()
    {
        DateTime now = TimeUtils.now(timeSource);

        LocalDate date = birthDate;

        if (date == null)
        {
            date = now.toLocalDate().minus(AppConstants.DEFAULT_BIRTH_DATE_OFFSET);
        }

        // The picker takes zero-based months while LocalDate is one-based, hence minus one here
        // and plus one in onDateSet: March is 3 in LocalDate and 2 in the picker.
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(this,
                date.getYear(),
                date.getMonthOfYear() - 1,
                date.getDayOfMonth()
        );

        // Starts on the year list only for a first pick. Capping at now blocks future birth dates,
        // and dismissOnPause closes the dialog when the activity pauses.
        datePickerDialog.showYearPickerFirst(birthDate == null);
        datePickerDialog.setMaxDate(now.toCalendar(Locale.getDefault()));
        datePickerDialog.dismissOnPause(true);

        FragmentManager manager = getSupportFragmentManager();

        if (manager != null)
        {
            // The "calendar_picker" tag identifies the dialog fragment within the manager.
            datePickerDialog.show(manager, "calendar_picker");
        }
    }

    public final void submitDetails()
    {
        // When offline, shows a dialog and returns without sending. The dialog is kept in a field
        // so onDestroy can dismiss it.
        if (!networkConnected.get())
        {
            networkDialog = AlertDialogs
                    .createDialogFromResIdsWithIcon(this, 0, R.string.networkNotConnectedSetup, 0, DialogButton.cancelAction)
                    .show();

            return;
        }

        // Held in a field so onDestroy can dismiss it. doFinally hands this activity to
        // SubmitCallback after success, error or disposal.
        progressDialog3 = ProgressDialog.show(this, null, getString(R.string.sending), true);

        // Only countryCode and birthDate are sent; the typed names are not part of this request.
        // Work runs on the IO scheduler and results are delivered on the main thread, where views
        // may be updated.
        Single<Boolean> request = api.verifyDateOfBirth(countryCode, birthDate);
        ConstantMapper mapper = new ConstantMapper(7, Boolean.TRUE);
        Single<Boolean> observable = request.map(mapper).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doFinally(new SubmitCallback(6, this));

        SubmitResultConsumer resultConsumer = new SubmitResultConsumer(2, this);

        SubmitErrorConsumer errorConsumer = new SubmitErrorConsumer(2, this);
        ConsumerSingleObserver<Boolean> observer = new ConsumerSingleObserver<>(resultConsumer, errorConsumer);

        observable.subscribe(observer);
        // The observer doubles as the Disposable released in onDestroy, so a pending request stops
        // before the activity is gone.
        submitSubscription = observer;
    }

    @Override public final void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth)
    {
        // Restores the one-based month: picking 7 March arrives as monthOfYear 2 and becomes
        // LocalDate 1990-03-07 for year 1990.
        setBirthDate(new LocalDate(year, monthOfYear + 1, dayOfMonth));
    }

    @Override public final void onBackPressed()
    {
        // Back does not finish this activity. It builds an account benefits intent and starts it
        // with NEW_TASK and CLEAR_TASK, replacing the existing task.
        Intent intent;

        // Ordinals 10 and 11 pass the settings-list and navigation-drawer origins on to the next
        // screen; any other source uses the boolean overload.
        int ordinal = launchSource.ordinal();

        if (ordinal == 10)
        {
            intent = AccountBenefitsActivity.IntentFactory.createIntent(this, ActivitySource.SETTINGS_LIST_ACTIVITY);
        }
        else if (ordinal == 11)
        {
            intent = AccountBenefitsActivity.IntentFactory.createIntent(this, ActivitySource.NAVIGATION_DRAWER_ACTIVITY);
        }
        else
        {
            intent = AccountBenefitsActivity.IntentFactory.createIntent(this, false);
        }

        if (intent != null)
        {
            // Attaches this activity's local class name to the outgoing intent before it starts.
            CoroutineLauncher.addLaunchExtras(intent,
                    2,
                    getLocalClassName(),
                    -1
            );

            startActivity(intent
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }
        else
        {
            // A null intent is only logged, leaving the user on this screen.
            Logger2.log("intent is null - not starting");
        }
    }

    @Override public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.name_and_birthdate_activity);

        Intent intent = getIntent();

        if (intent != null)
        {
            countryCode = intent.getStringExtra("country_code");
            launchSource = ActivitySource.fromIntent(intent);
        }

        firstNameField = findViewById(R.id.firstName);
        lastNameField = findViewById(R.id.lastName);
        submitButton = findViewById(R.id.submit);
        birthDateField = findViewById(R.id.dateOfBirth);

        // Both focus and click open the picker, so keyboard focus traversal reaches it as well as
        // taps.
        birthDateField.setOnFocusChangeListener((view, flag) ->
        {
            if (flag)
            {
                showDatePicker();
            }
        });

        birthDateField.setOnClickListener(unused -> showDatePicker());
        submitButton.setOnClickListener(unused -> submitDetails());

        enableBackNavigation();
        // With no key listener the date field cannot be typed into, leaving the picker as its only
        // input path.
        birthDateField.setKeyListener(null);

        // Each stream maps its field's text to a validity flag. ValidationUtils.allTrue merges the
        // three, and the LambdaObserver feeds each merged value to submitButton.setEnabled.
        Observable[] fieldValidity = new Observable[3];
        fieldValidity[0] = RxTextView.textChanges(firstNameField).map(new FirstNameValidator(9));
        fieldValidity[1] = RxTextView.textChanges(lastNameField).map(new LastNameValidator(7));
        fieldValidity[2] = RxTextView.textChanges(birthDateField).map(new DateOfBirthValidator(9));

        Observable<Boolean> formValidity = ValidationUtils.allTrue(fieldValidity);
        LambdaObserver<Boolean> validationObserver = new LambdaObserver<>(submitButton::setEnabled, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer());

        formValidity.subscribe(validationObserver);
        validationSubscription = validationObserver;

        // Restores a date saved as an ISO basic date, such as "19900307" for 7 March 1990. This
        // runs after the validators subscribe, so the restored text is validated too.
        if (savedInstanceState != null)
        {
            String dateOfBirth = savedInstanceState.getString("KEY_DATE_OF_BIRTH");

            if (dateOfBirth != null)
            {
                setBirthDate(ISODateTimeFormat.basicDate().parseLocalDate(dateOfBirth));
            }
        }
    }

    @Override public final void onDestroy()
    {
        // Releases subscriptions and dialogs before super.onDestroy; each of these fields is still
        // null if its request or dialog never started.
        RxUtils.disposeSafely(validationSubscription);
        RxUtils.disposeSafely(submitSubscription);
        DialogUtils.dismissSafely(networkDialog, "onDestroy()");
        DialogUtils.dismissSafely(progressDialog3, "onDestroy()");
        super.onDestroy();
    }

    @Override public final void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Writes the key only when a date is set, so a later restore with no key leaves birthDate
        // null.
        if (birthDate != null)
        {
            outState.putString("KEY_DATE_OF_BIRTH", ISODateTimeFormat.basicDate().print(birthDate));
        }
    }

    @Override public final void applyTheme(AppComponent theme)
    {
        // The cast throws ClassCastException for any other AppComponent implementation. Of these
        // values, this class itself uses timeSource, api and networkConnected.
        AppComponentImpl component = (AppComponentImpl) theme;

        timeSource = component.timeSourceProvider.get();
        agreementRepository = component.agreementRepositoryProvider.get();
        pendingSyncCount = component.pendingSyncCountProvider.get();
        pendingScanCount = component.pendingScanCountProvider.get();
        lastAgreementCheckTime = component.lastAgreementCheckTimeProvider.get();
        penScanIntent = component.penScanIntent;
        networkStatus = component.networkStatus;
        agreementMap = component.agreementMap;
        networkTimeEnabled = component.networkTimeEnabled;
        lastSyncTime = component.lastSyncTimeProvider.get();
        lastScanTime = component.lastScanTimeProvider.get();
        glucoseUnit = component.glucoseUnit;
        sensorStatus = component.sensorStatusProvider.get();
        AlarmManager alarmManager = component.alarmManagerProvider.get();
        analytics = component.analyticsProvider.get();
        penScanManager = component.penScanManagerProvider.get();
        foregroundService = component.foregroundServiceProvider.get();
        api = component.networkServiceProvider.get();
        networkConnected = component.networkConnected;
        tracker = component.trackerProvider.get();
    }
}
