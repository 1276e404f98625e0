/*
 * Lets the user add or edit a note with food, insulin, exercise and a free-text comment,
 * optionally tied to a glucose reading or to a recorded pen dose. The static factories build
 * launch intents whose action (insert or edit) and extras onCreate reads to pick the note time,
 * the header and which insulin controls appear. onCreate then wires each control into RxJava
 * streams. Their subscribers toggle section visibility and set the validity and change flags, and
 * the flag-setting subscribers call updateDoneButton. Done and discard clicks rebuild the note
 * through buildNoteFromForm and pass a result on. onDestroy disposes every subscription gathered
 * in the subscriptions list and dismisses the dialogs.
 */
package com.torvodor.app.ui.notes;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.abbottdiabetescare.flashglucose.sensorabstractionservice.CurrentGlucose;
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.RealTimeGlucose;
import com.freestylelibre.penabstractionservice.constants.PenDoseErrors;
import com.torvodor.app.database.NoteEntity;
import com.torvodor.app.database.pas.PenDoseEntity;
import com.torvodor.app.ui.insulinpens.InsulinPenListActivity;
import com.torvodor.app.ui.widget.GlucoseStateLayout;
import com.torvodor.app.ui.widget.GlucoseTrendView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import com.jakewharton.rxbinding2.InitialValueObservable;
import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxAdapterView;
import com.jakewharton.rxbinding2.widget.RxCompoundButton;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.torvodor.app.database.AppDatabaseImpl;
import com.trello.rxlifecycle2.android.RxLifecycleAndroid;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.observers.ConsumerSingleObserver;
import io.reactivex.internal.observers.LambdaObserver;
import io.reactivex.internal.operators.observable.ObservableMap;
import io.reactivex.internal.operators.observable.ObservableRefCount;
import io.reactivex.observables.ConnectableObservable;
import io.reactivex.subjects.BehaviorSubject;

import unnamed.ActivityActions;
import unnamed.ActivityInjector;
import unnamed.AlertDialogs;
import unnamed.AppComponent;
import unnamed.AppComponentImpl;
import unnamed.BaseActivity;
import unnamed.CarbUnit;
import unnamed.CommonUtils;
import unnamed.DateFormatter;
import unnamed.DateTimeFormats;
import unnamed.DelegatingCallback;
import unnamed.DialogListeners;
import unnamed.DialogUtils;
import unnamed.DispatchAdapter;
import unnamed.DoseFormatter;
import unnamed.DoseTitles;
import unnamed.DoseType;
import unnamed.DoseTypeAdapter;
import unnamed.ExerciseIntensity;
import unnamed.ExerciseIntensityAdapter;
import unnamed.ExerciseIntensitySelectionListener;
import unnamed.FoodType;
import unnamed.FoodTypeAdapter;
import unnamed.FoodTypeSelectionListener;
import unnamed.GlucoseSettings;
import unnamed.GlucoseStates;
import unnamed.HoursChangeListener;
import unnamed.MinutesChangeListener;
import unnamed.Logger2;
import unnamed.MutableValue;
import unnamed.NoteResult;
import unnamed.NumberInputWatcher;
import unnamed.PenTypes;
import unnamed.SaveNoteAction;
import unnamed.StreamConditions;
import unnamed.SwitchingCallback;
import unnamed.TextChecks;
import unnamed.UiUtils;
import unnamed.UnitsFormatter;
import unnamed.Validator;
import unnamed.Validators;

public class NotesEntryActivity extends BaseActivity {

    public static final Pattern DECIMAL_PATTERN =
            Pattern.compile("^\\d*([.,\u066b]\\d?)?$");

    public ViewGroup detailHeader;
    public TextView toolbarTitle;
    /**
     * Set in inject. Supplies the low and high thresholds and the unit used to classify the shown
     * glucose value.
     */
    public GlucoseSettings glucoseThresholds;
    /**
     * Produces the carb unit used for the carbs field's input type, pattern, validator and label.
     * For an edited note that already stores a unit, onCreate replaces it with a stream of that
     * stored unit, so the stored unit wins over the current setting.
     */
    public Observable<CarbUnit> carbUnitStream;
    /**
     * Read once when there is no stored note, to seed servingSize.
     */
    public MutableValue<Float> defaultServingSize;
    /** The database the note is stored in */
    public AppDatabaseImpl noteStore;
    /**
     * Carried through unchanged from the stored note (0 when it has none) or from the default.
     * checkFoodChanges compares it with the stored value, and buildNoteFromForm always writes it
     * into the built note.
     */
    public float servingSize;
    /**
     * The stored note being edited, or null for a new note. Many branches use this null test to
     * tell edit mode from insert mode, independently of isEditing.
     */
    public NoteEntity note;
    /**
     * Comes from the REALTIME_GLUCOSE extra. It is only read when no CURRENT_GLUCOSE extra is
     * present.
     */
    public RealTimeGlucose<DateTime> realtimeGlucose;
    public GlucoseStateLayout glucoseStateLayout;
    public CurrentGlucose<DateTime> currentGlucose;
    public GlucoseTrendView glucoseTrendView;
    /**
     * True when the note is linked to a glucose reading. An edited note's own flag overrides
     * whatever the glucose extras set.
     */
    public boolean isAssociatedToScan;
    public TextView scanResultTimeView;
    /**
     * The time shown for the note and saved for a new note. Extras and the stored note decide it
     * in onCreate; an edited note's own timestamp always wins because it is read last.
     */
    public DateTime noteDateTime;
    public TextView noteTimeView;
    public DoseTypeAdapter doseTypeAdapter;
    public TextView scanResultDateView;
    public FoodTypeAdapter foodTypeAdapter;
    public TextView noteDateView;
    public ExerciseIntensityAdapter exerciseIntensityAdapter;
    public ImageView nonActionableIcon;
    public LinearLayout doseErrorHeader;
    public TextView headerTitleView;
    public LinearLayout noteDetailLayout;

    public TextView insulinTypeHeader;
    public TextView deviceView;
    public TextView unitView;
    public ViewGroup insulinHeaderGroup;
    public ViewGroup insulinValuesGroup;
    public Spinner insulinTypeSpinner;
    public Spinner primeTypeSpinner;

    public CheckBox foodNoteCheck;
    public ViewGroup foodGroup;
    public ViewGroup foodCarbGroup;
    public Spinner foodTypeSpinner;
    public EditText foodCarbsField;
    public TextView carbTypeView;

    /**
     * Shared, replayed check-box stream. Both the visibility subscriber and buildFieldValidation
     * read it, so each gets the current state. It is only built when the note has no pen dose.
     */
    public Observable<Boolean> rapidInsulinSubject;
    public Observable<Boolean> slowInsulinSubject;
    /**
     * Despite its name, this is true when the food box is checked and a food type other than NONE
     * is selected. It controls whether the carbs group is shown and whether carbs are validated at
     * all.
     */
    public Observable<Boolean> formValid;

    public CheckBox rapidInsulinNote;
    public ViewGroup rapidInsulinGroup;
    public EditText rapidInsulinDose;
    public ViewGroup rapidInsulinHeader;
    public ViewGroup rapidInsulinValue;

    public CheckBox slowInsulinNote;
    public ViewGroup slowInsulinGroup;
    public EditText slowInsulinDose;
    public ViewGroup slowInsulinHeader;
    public ViewGroup slowInsulinValue;

    public CheckBox exerciseCheck;
    public ViewGroup exerciseGroup;
    public ViewGroup exerciseTimeGroup;
    public Spinner exerciseIntensitySpinner;
    public NumberPicker hoursPicker;
    public NumberPicker minutesPicker;

    public EditText commentField;
    public Button discardButton;
    public Button doneButton;

    /**
     * Starts at NONE, so the exercise time group is hidden until a non-NONE intensity is pushed
     * in.
     */
    public final BehaviorSubject<ExerciseIntensity> exerciseIntensityState =
        BehaviorSubject.createDefault(ExerciseIntensity.NONE);
    public final BehaviorSubject<FoodType> foodTypeState =
        BehaviorSubject.createDefault(FoodType.NONE);

    /**
     * Change flags, used only in edit mode by updateDoneButton. Each is recomputed by its check
     * method or by ChangeWatcher.
     */
    public boolean penChanged = false;
    public boolean foodChanged = false;
    public boolean exerciseChanged = false;
    public boolean commentChanged = false;

    /**
     * Validity flags start true so that a section that never emits does not block the done button.
     * The validation subscribers overwrite them.
     */
    public boolean carbsValid = true;
    public boolean rapidInsulinValid = true;
    public boolean slowInsulinValid = true;

    /**
     * Set only for new notes. They record that a section has been filled in, so insert mode can
     * enable done.
     */
    public boolean rapidInsulinNoted = false;
    public boolean slowInsulinNoted = false;
    public boolean exerciseNoted = false;
    public boolean foodNoted = false;

    /**
     * The pen picked in the pen list, or null if none has been picked. It takes precedence over
     * the stored pen when the list is reopened and when the note is built.
     */
    public PenDoseEntity selectedPenDose = null;

    // Values
    public boolean isEditing = false;
    /**
     * True only when an edited note carries a pen dose. It switches the screen between the
     * pen-dose layout and the manual rapid and slow insulin fields.
     */
    public boolean hasPenDose = false;
    /**
     * Set when the stored pen dose matches one of the checked error patterns. It changes the unit
     * text and the header title.
     */
    public boolean hasDoseError = false;

    // Dialogs
    public AlertDialog errorDialog = null;
    public AlertDialog backDialog = null;
    public AlertDialog okDialog = null;

    /**
     * Every subscription made by this screen is collected here so that onDestroy can dispose them
     * all. This includes the carb-unit observer added on each buildNoteFromForm call.
     */
    public final ArrayList<Disposable> subscriptions = new ArrayList<>();

    // Opens the pen list so another pen can be picked for this dose
    public final View.OnTouchListener penTouchListener = new View.OnTouchListener() {
        // Installed only on the insulin type spinner, and only for pen-dose notes.
        @Override
        public final boolean onTouch(View view, MotionEvent event) {
            // Returning true below consumes every touch, so the spinner's own dropdown never
            // opens. Only the press itself launches the pen list.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                NotesEntryActivity activity = NotesEntryActivity.this;
                PenDoseEntity selectedPenDose = activity.selectedPenDose;
                if (selectedPenDose != null) {
                    // Puts the current pick into the note before it is sent, so the list opens
                    // with the most recent choice.
                    activity.note.penDoseEntity = selectedPenDose;
                }
                Intent intent = new Intent(activity.getApplicationContext(),
                        InsulinPenListActivity.class);
                intent.putExtra("com.freestylelibre.app.es.extras.EDIT_NOTES", true);
                intent.putExtra("com.freestylelibre.app.es.extras.NOTE", activity.note);
                // Request code 100 is the value onActivityResult checks before it reads the
                // returned note.
                activity.startActivityForResult(intent, 100);
            }
            return true;
        }
    };

    /**
     * Builds an insert intent carrying a real-time glucose reading. It returns null when there is
     * no context.
     */
    public static Intent newInsertIntent(Context context, RealTimeGlucose<DateTime> realtimeGlucose) {
        if (context == null) {
            return null;
        }

        Intent intent = new Intent(context, NotesEntryActivity.class);
        intent.setAction(Intent.ACTION_INSERT);
        intent.putExtra("com.freestylelibre.app.es.extras.REALTIME_GLUCOSE", realtimeGlucose);


        return intent;
    }

    /**
     * Builds an insert intent carrying only a note time. onCreate uses that time unless a glucose
     * or note extra replaces it.
     */
    public static Intent newInsertAtTimeIntent(Context context, DateTime dateTime) {
        Intent intent = new Intent(context, NotesEntryActivity.class);
        intent.setAction(Intent.ACTION_INSERT);
        intent.putExtra("com.freestylelibre.app.es.extras.DATE_TIME", dateTime);

        return intent;
    }

    /**
     * Builds an edit intent for a stored note together with its current glucose reading and time.
     * In onCreate the DATE_TIME extra is preferred over the reading's own timestamp.
     */
    public static Intent newEditIntent(Context context, NoteEntity note, CurrentGlucose<DateTime> currentGlucose,
                                       DateTime dateTime) {
        if (context == null) {
            return null;
        }

        Intent intent = new Intent(context, NotesEntryActivity.class);
        intent.setAction(Intent.ACTION_EDIT);
        intent.putExtra("com.freestylelibre.app.es.extras.NOTE", note);
        intent.putExtra("com.freestylelibre.app.es.extras.CURRENT_GLUCOSE", currentGlucose);
        intent.putExtra("com.freestylelibre.app.es.extras.DATE_TIME", dateTime);

        return intent;
    }

    /**
     * Builds an edit intent for a stored note linked to a real-time reading. It returns null when
     * there is no context.
     */
    public static Intent newEditRealtimeIntent(Context context, NoteEntity note, RealTimeGlucose<DateTime> realtimeGlucose) {
        if (context == null) {
            return null;
        }

        Intent intent = new Intent(context, NotesEntryActivity.class);
        intent.setAction(Intent.ACTION_EDIT);
        intent.putExtra("com.freestylelibre.app.es.extras.NOTE", note);
        intent.putExtra("com.freestylelibre.app.es.extras.REALTIME_GLUCOSE", realtimeGlucose);

        return intent;
    }

    /**
     * Combines the validation of an insulin dose field with the state of its check box
     */
    public static Observable<Boolean> buildFieldValidation(Observable<Boolean> checkedChanges, EditText field) {
        // The initial text is emitted too, so a restored dose is validated as soon as the screen
        // subscribes.
        InitialValueObservable<CharSequence> textChanges = RxTextView.textChanges(field);
        // The text as typed, the dose it gives (NaN for none), whether it is a number and in range
        ObservableMap<CharSequence, String> text = new ObservableMap<>(textChanges, chars -> chars.toString().trim());
        // Text that does not parse becomes NaN, so "" and "abc" both count as "not a number" in
        // the parsed check below.
        ObservableMap<String, Double> value = new ObservableMap<>(text, typed -> {
            Double dose = CommonUtils.parseDouble(typed);
            return dose != null ? dose : Double.NaN;
        });
        ObservableMap<Double, Boolean> parsed = new ObservableMap<>(value, dose -> !dose.isNaN());
        ObservableMap<Double, Boolean> checked = new ObservableMap<>(value, Validators.Insulin.dose::isValid);
        ObservableMap<Boolean, Boolean> checkedValue = new ObservableMap<>(checked, Boolean.TRUE::equals);
        // The text checks and the check box state are merged into one validity stream, using the
        // same combiner as the carbs check: valid when the box is unchecked or the dose is valid.
        @SuppressWarnings("unchecked")
        Observable<Boolean>[] validations = new Observable[2];
        // A dose has to parse and pass the insulin dose validator. For example, "" gives NaN and
        // fails the parse check, which makes the field invalid while its box is checked.
        validations[0] = StreamConditions.allTrue(parsed, checkedValue);
        // An unchecked box makes this stream true, so whatever is typed in a hidden field never
        // blocks saving.
        validations[1] = new ObservableMap<Boolean, Boolean>(checkedChanges, isChecked -> !isChecked);
        return Observable.combineLatest(Arrays.asList(validations), StreamConditions::anyTrue);
    }

    /**
     * Writes the local date and time of the given moment into the two views, each with its own
     * DateTimeFormats style. A null date leaves both views unchanged, and a null view is skipped.
     */
    public final void showDateTime(final TextView dateTextView, final TextView timeTextView,
                                   final DateTime date) {

        if (date != null) {
            if (dateTextView != null) {
                dateTextView.setText(DateTimeFormats.format(this,
                                                            date.toLocalDate(),
                                                            98322));
            }
            if (timeTextView != null) {
                timeTextView.setText(DateTimeFormats.format(this,
                                                            date.toLocalTime(),
                                                            1));
            }
        }
    }

    /**
     * Updates the state of the done button based on the current values of the note
     */
    public final void updateDoneButton() {
        // In edit mode, a note without a pen dose always enables done, whatever its field
        // validity. A pen-dose note needs at least one change plus valid carbs. For example,
        // editing a pen-dose note where only the comment changed and carbs are empty gives
        // enabled.
        boolean enabled;
        if (isEditing) {
            enabled = !hasPenDose || ((penChanged || foodChanged || exerciseChanged || commentChanged) && carbsValid);
        } else {
            Logger2.info("Change values: comment %s, food %s, fast %s, slow %s exersize %s",
                     commentChanged, foodNoted, rapidInsulinNoted, slowInsulinNoted, exerciseNoted);
            // In insert mode every section must be valid and at least one section must have
            // content. For example, with food checked and carbs "abc" the button stays off even
            // when a comment is typed.
            enabled = slowInsulinValid && rapidInsulinValid && carbsValid &&
                    (commentChanged || foodNoted || rapidInsulinNoted || slowInsulinNoted || exerciseNoted);
        }

        Logger2.info("Done button enabled: %s", enabled);
        doneButton.setEnabled(enabled);
    }

    /**
     * BaseActivity's own fields are injected by the component (AppComponent.inject(BaseActivity));
     * this screen adds the glucose settings, the carb unit, the default serving size and the note
     * store.
     */
    @Override
    public final void inject(ActivityInjector injector) {
        // The injector is cast to the concrete component. onCreate reads glucoseThresholds and
        // defaultServingSize, so injection must run before onCreate reaches them.
        AppComponentImpl component = (AppComponentImpl) injector;

        glucoseThresholds = component.measurementDataManagerProvider.get();
        MutableValue<CarbUnit> carbUnit = component.carbUnitProvider.get();
        // fromCallable reads the setting on each subscription and emits one value synchronously.
        // Each stream built from it therefore sees the value current at subscribe time.
        carbUnitStream = Observable.fromCallable(carbUnit::get);
        defaultServingSize = component.defaultServingSizeProvider.get();
        noteStore = AppDatabaseImpl.acquire(this);
    }

    /**
     * Applies the pen chosen in the pen list to the insulin type spinner and header
     *
     * @param requestCode the code to check the origin of the activity response
     * @param resultCode  the result code access
     * @param data        the intent returned by the pen list
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger2.debug("Process request code %d", requestCode);
        // Only answers from the pen list started by penTouchListener (request 100) that carry data
        // are handled. Anything else just passes through to the superclass.
        if (requestCode == 100 && data != null) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                List<CharSequence> penTypeArray = new ArrayList<CharSequence>();
                NoteEntity note = (NoteEntity) extras.getParcelable("com.freestylelibre.app.es.extras.NOTE");
                if (note != null && note.penDoseEntity != null) {
                    PenDoseEntity penDoseEntity = note.penDoseEntity;

                    // set selected pen
                    selectedPenDose = penDoseEntity;

                    // apply all information to UI
                    penTypeArray.add(PenTypes.getName(this, penDoseEntity.getInsulinType()));
                    // The spinner shows just the one chosen insulin type. Touches open the pen
                    // list instead of a dropdown.
                    ArrayAdapter<CharSequence> spinnerArrayAdapter = new ArrayAdapter<CharSequence>(this,
                            com.freestylelibre.app.es.R.layout.insulin_edit_list_item, penTypeArray);

                    insulinTypeSpinner.setAdapter(spinnerArrayAdapter);

                    insulinTypeHeader.setText(getString(penDoseEntity.getInsulinTypeLabel()));

                    // Re-evaluates the pen change flag so that picking a different pen can enable
                    // done.
                    if (this.note != null) checkPenChanges();

                }
            }
        }
    }

    // Handle back button
    @Override
    public final void onBackPressed() {
        // The note is built before the dialog appears, so "save" stores the form exactly as it was
        // when back was pressed.
        NoteEntity updatedNote = buildNoteFromForm();

        // An enabled done button is taken to mean there is something worth saving. Otherwise the
        // screen closes without asking.
        if (doneButton.isEnabled()) {
            final String title = getString(com.freestylelibre.app.es.R.string.saveChanges);
            final String message = getString(com.freestylelibre.app.es.R.string.doYouWantToSaveChanges);
            final SaveNoteAction positive = new SaveNoteAction(this, updatedNote);
            final ActivityActions negative = new ActivityActions(this, 4);
            backDialog = AlertDialogs.buildDialog(8, this, false, title, message, com.freestylelibre.app.es.R.string.save,
                                        com.freestylelibre.app.es.R.string.discard, 0, null,
                                        AlertDialogs.inflateDialogLayout(this, com.freestylelibre.app.es.R.layout.ll_alert_dialog_title_message),
                                        new DialogListeners(positive, negative),
                                        null, null).buildAlertDialog();
            if (backDialog != null) {
                backDialog.show();
            }
        } else {
            finish();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The setting-up steps run in a fixed order. Views are found first, then the intent is
        // read, then the dose error is worked out, then hasPenDose is set. Only then can the
        // header, the sections and the streams that depend on those values be built.
        super.onCreate(savedInstanceState);

        setContentView(com.freestylelibre.app.es.R.layout.noteentry_activity);

        this.glucoseStateLayout = (GlucoseStateLayout) findViewById(com.freestylelibre.app.es.R.id.scanResultState);
        this.glucoseTrendView = (GlucoseTrendView) findViewById(com.freestylelibre.app.es.R.id.scanResultTrend);
        this.scanResultTimeView = (TextView) findViewById(com.freestylelibre.app.es.R.id.scanResultTime);
        this.noteTimeView = (TextView) findViewById(com.freestylelibre.app.es.R.id.noteTime);
        this.scanResultDateView = (TextView) findViewById(com.freestylelibre.app.es.R.id.scanResultDate);
        this.noteDateView = (TextView) findViewById(com.freestylelibre.app.es.R.id.noteDate);
        this.nonActionableIcon = (ImageView) findViewById(com.freestylelibre.app.es.R.id.ic_nai);

        this.insulinTypeHeader = (TextView) findViewById(com.freestylelibre.app.es.R.id.txt_insulin_type_header);
        this.deviceView = (TextView) findViewById(com.freestylelibre.app.es.R.id.txt_device);
        this.unitView = (TextView) findViewById(com.freestylelibre.app.es.R.id.txt_unit);
        this.insulinValuesGroup = (ViewGroup) findViewById(com.freestylelibre.app.es.R.id.group_insulin_values);
        this.insulinHeaderGroup = (ViewGroup) findViewById(com.freestylelibre.app.es.R.id.group_insulin_header);

        this.insulinTypeSpinner = (Spinner) findViewById(com.freestylelibre.app.es.R.id.spinner_insulin_type);
        this.primeTypeSpinner = (Spinner) findViewById(com.freestylelibre.app.es.R.id.spinner_prime_type);

        this.noteDetailLayout = (LinearLayout) findViewById(com.freestylelibre.app.es.R.id.note_detail);
        this.foodNoteCheck = (CheckBox) findViewById(com.freestylelibre.app.es.R.id.cbox_food_note);
        this.foodGroup = (ViewGroup) findViewById(com.freestylelibre.app.es.R.id.group_food);

        this.foodCarbGroup = (ViewGroup) findViewById(com.freestylelibre.app.es.R.id.foodCarbGroup);
        this.foodTypeSpinner = (Spinner) findViewById(com.freestylelibre.app.es.R.id.spinner_food_type);
        this.foodCarbsField = (EditText) findViewById(com.freestylelibre.app.es.R.id.etext_food_carbs);
        this.carbTypeView = (TextView) findViewById(com.freestylelibre.app.es.R.id.text_carb_type);

        this.rapidInsulinNote = (CheckBox) findViewById(com.freestylelibre.app.es.R.id.cbox_fast_insulin_note);
        this.rapidInsulinGroup = (ViewGroup) findViewById(com.freestylelibre.app.es.R.id.rapidInsulinGroup);
        this.rapidInsulinDose = (EditText) findViewById(com.freestylelibre.app.es.R.id.rapidInsulinField);

        this.rapidInsulinHeader = (ViewGroup) findViewById(com.freestylelibre.app.es.R.id.rapid_insulin_group_header);
        this.rapidInsulinValue = (ViewGroup) findViewById(com.freestylelibre.app.es.R.id.rapid_insulin_group_value);

        this.slowInsulinNote = (CheckBox) findViewById(com.freestylelibre.app.es.R.id.cbox_slow_insulin_note);
        this.slowInsulinGroup = (ViewGroup) findViewById(com.freestylelibre.app.es.R.id.slowInsulinGroup);
        this.slowInsulinDose = (EditText) findViewById(com.freestylelibre.app.es.R.id.slowInsulinField);

        this.slowInsulinHeader = (ViewGroup) findViewById(com.freestylelibre.app.es.R.id.slow_insulin_group_header);
        this.slowInsulinValue = (ViewGroup) findViewById(com.freestylelibre.app.es.R.id.slow_insulin_group_value);

        this.exerciseCheck = (CheckBox) findViewById(com.freestylelibre.app.es.R.id.cbox_exercise_note);
        this.exerciseGroup = (ViewGroup) findViewById(com.freestylelibre.app.es.R.id.group_exercise);
        this.exerciseTimeGroup = (ViewGroup) findViewById(com.freestylelibre.app.es.R.id.exerciseTimeGroup);
        this.exerciseIntensitySpinner = (Spinner) findViewById(com.freestylelibre.app.es.R.id.spinner_exercise_intensity);
        this.hoursPicker = (NumberPicker) findViewById(com.freestylelibre.app.es.R.id.picker_exercise_hours);
        this.minutesPicker = (NumberPicker) findViewById(com.freestylelibre.app.es.R.id.picker_exercise_minutes);

        this.commentField = (EditText) findViewById(com.freestylelibre.app.es.R.id.etext_note_comments);

        this.discardButton = (Button) findViewById(com.freestylelibre.app.es.R.id.note_discard);
        this.doneButton = (Button) findViewById(com.freestylelibre.app.es.R.id.note_done);

        detailHeader = (ViewGroup) findViewById(com.freestylelibre.app.es.R.id.notedetail_header);
        headerTitleView = (TextView) findViewById(com.freestylelibre.app.es.R.id.noteHeaderTitle);

        Toolbar toolbar = (Toolbar) findViewById(com.freestylelibre.app.es.R.id.toolbar_actionbar_center);
        toolbarTitle = (TextView) findViewById(com.freestylelibre.app.es.R.id.toolbar_actionbar_text_view);
        doseErrorHeader = (LinearLayout) findViewById(com.freestylelibre.app.es.R.id.dose_error_header);
        // Done starts disabled and is enabled only by the edit action below or by
        // updateDoneButton.
        doneButton.setEnabled(false);

        // Automatic state saving of the pickers is switched off. Their values are stored instead
        // under "hours" and "minutes" in onSaveInstanceState and restored in
        // onRestoreInstanceState.
        hoursPicker.setSaveFromParentEnabled(false);
        minutesPicker.setSaveFromParentEnabled(false);

        String action = getIntent().getAction();
        // A null action leaves insert mode and no toolbar title. An action that is not ACTION_EDIT
        // falls into the insert branch through the shared default label.
        if (action != null) {
            switch (action) {
                case Intent.ACTION_INSERT:
                default:
                    isEditing = false;
                    this.toolbarTitle.setText(getString(com.freestylelibre.app.es.R.string.addNote));
                    break;
                case Intent.ACTION_EDIT:
                    isEditing = true;
                    this.toolbarTitle.setText(getString(com.freestylelibre.app.es.R.string.editNote));
                    doneButton.setEnabled(true);
                    break;
            }
        }

        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            // Sets the base note time. The glucose and note extras below may replace it.
            if (extras.containsKey("com.freestylelibre.app.es.extras.DATE_TIME")) {
                noteDateTime = (DateTime) extras.getSerializable("com.freestylelibre.app.es.extras.DATE_TIME");
            }

            // A current-glucose extra takes precedence over a real-time one. When it is present,
            // the time comes from DATE_TIME, then from the reading's timestamp, then from now. For
            // example, an edit intent with a null DATE_TIME uses the reading's local timestamp.
            if (extras.containsKey("com.freestylelibre.app.es.extras.CURRENT_GLUCOSE")) {
                currentGlucose = (CurrentGlucose) extras.getParcelable("com.freestylelibre.app.es.extras.CURRENT_GLUCOSE");
                if (currentGlucose != null) {
                    noteDateTime = (DateTime) extras.getSerializable("com.freestylelibre.app.es.extras.DATE_TIME");
                    if (noteDateTime == null) {
                        noteDateTime = currentGlucose.getTimestampLocal();
                    }
                    if (noteDateTime == null) {
                        noteDateTime = DateTime.now().withZone(DateTimeZone.getDefault());
                    }
                    isAssociatedToScan = true;
                } else {
                    noteDateTime = DateTime.now().withZone(DateTimeZone.getDefault());
                }
            } else if (extras.containsKey("com.freestylelibre.app.es.extras.REALTIME_GLUCOSE")) {
                // A null real-time reading still gives the note a time of now, but it is not
                // linked to a scan.
                realtimeGlucose = (RealTimeGlucose) extras.getParcelable("com.freestylelibre.app.es.extras.REALTIME_GLUCOSE");
                if (realtimeGlucose != null) {
                    noteDateTime = realtimeGlucose.getTimestampLocal();
                    isAssociatedToScan = true;
                } else {
                    noteDateTime = DateTime.now().withZone(DateTimeZone.getDefault());
                }
            }
            // Editing a previously saved note
            if (extras.containsKey("com.freestylelibre.app.es.extras.NOTE")) {
                // Read last so that a stored note's own UTC timestamp, shown in its stored zone,
                // overrides every earlier time. Its scan link overrides the earlier flag in the
                // same way.
                note = (NoteEntity) extras.getParcelable("com.freestylelibre.app.es.extras.NOTE");
                if (this.note != null) {
                    noteDateTime = new DateTime(note.timestampUTC)
                                      .withZone(DateTimeZone.forID(note.timeZoneLocal));
                    isAssociatedToScan = note.isAssociatedToScan;
                    // In edit mode the discard button deletes. A pen-dose note later relabels it
                    // to cancel.
                    discardButton.setText(com.freestylelibre.app.es.R.string.delete);
                }
            }
        }

        // Note Error state
        doseErrorHeader.setVisibility(View.GONE);
        // The error banner is checked only for pen-dose notes. It starts hidden and is shown only
        // when a pattern matches.
        if (note != null && note.isPenDose()) {
            PenDoseEntity dose = note.penDoseEntity;
            PenDoseErrors doseError = PenDoseErrors.DEFAULT;

            if (dose != null) {
                // The three patterns are tried in order: interrupted dose, big dose, then sensor
                // error. The first one that matches wins, and the info-bit list stays empty for
                // all of them.
                List<Integer> healthBitsList = new ArrayList<Integer>();
                healthBitsList.add(2);
                healthBitsList.add(0);
                healthBitsList.add(5);
                List infoBitList = new ArrayList();
                if (dose.matchesError(healthBitsList, infoBitList, PenDoseErrors.ST_INTERRUPTED_DOSE)) {
                    doseError = PenDoseErrors.ST_INTERRUPTED_DOSE;
                } else {
                    healthBitsList.clear();
                    infoBitList.clear();
                    healthBitsList.add(2);
                    healthBitsList.add(0);
                    healthBitsList.add(5);
                    healthBitsList.add(4);
                    if (dose.matchesError(healthBitsList, infoBitList, PenDoseErrors.ST_BIG_DOSE)) {
                        doseError = PenDoseErrors.ST_BIG_DOSE;
                    } else {
                        healthBitsList.clear();
                        infoBitList.clear();
                        healthBitsList.add(2);
                        healthBitsList.add(0);
                        healthBitsList.add(5);
                        healthBitsList.add(4);
                        if (dose.matchesError(healthBitsList, infoBitList, PenDoseErrors.ST_SENSOR_ERR)) {
                            doseError = PenDoseErrors.ST_SENSOR_ERR;
                        }
                    }
                }
            }
            Logger2.debug("Dose error : %s", doseError.toString());

            // Any match shows the banner, makes it clickable for a details dialog and sets
            // hasDoseError, which the unit text and header title read later.
            if (doseError != PenDoseErrors.DEFAULT) {
                Logger2.debug("Display error banner while editing the note");
                doseErrorHeader.setVisibility(View.VISIBLE);
                hasDoseError = true;
                doseErrorHeader.setOnClickListener(view -> new AlertDialog.Builder(this)
                        .setMessage(com.freestylelibre.app.es.R.string.doseErrorDetails)
                        .setPositiveButton(com.freestylelibre.app.es.R.string.ok, null)
                        .show());
            }
        }

        // A missing time is only logged here. For a new note, buildNoteFromForm reads noteDateTime
        // unconditionally.
        if (noteDateTime == null) {
            Logger2.error(new Exception("mDateTime has not been set"), "No date for the note");
        }

        if (note != null) {
            // Must be set before updateHeaderStatus and before the pen and insulin sections below,
            // which all branch on it.
            hasPenDose = note.penDoseEntity != null;
        }

        // Add nai icon if sensor glucose is not actionable
        if (glucoseStateLayout != null) {
            // A real-time reading is preferred over a current reading for the glucose header.
            if (realtimeGlucose != null && glucoseThresholds != null && glucoseTrendView != null && nonActionableIcon != null) {

                // A missing threshold is passed as 0, so the state is classified against 0 for
                // that bound.
                double glucoseValue = realtimeGlucose.getGlucoseValue();
                Float lowThreshold = glucoseThresholds.lowThreshold.get();
                Float highThreshold = glucoseThresholds.highThreshold.get();
                glucoseStateLayout
                    .setGlucoseState(
                        GlucoseStates
                            .fromValue(
                                glucoseValue,
                                lowThreshold != null ? lowThreshold.floatValue() : 0.0F,
                                highThreshold != null ? highThreshold.floatValue() : 0.0F,
                                glucoseThresholds.getUnit()));

                glucoseTrendView.setSensorGlucose(realtimeGlucose, glucoseThresholds);

                showDateTime(scanResultDateView, scanResultTimeView, noteDateTime);

                // The non-actionable icon is only ever made visible, never hidden again here.
                if (!realtimeGlucose.isActionable()) {
                    nonActionableIcon.setVisibility(View.VISIBLE);
                }
            } else if (currentGlucose != null && glucoseTrendView != null && nonActionableIcon != null) {
                double glucoseValue = currentGlucose.getGlucoseValue();
                Float lowThreshold = glucoseThresholds.lowThreshold.get();
                Float highThreshold = glucoseThresholds.highThreshold.get();
                glucoseStateLayout
                    .setGlucoseState(
                        GlucoseStates
                            .fromValue(
                                glucoseValue,
                                lowThreshold != null ? lowThreshold.floatValue() : 0.0F,
                                highThreshold != null ? highThreshold.floatValue() : 0.0F,
                                glucoseThresholds.getUnit()));

                glucoseTrendView.setCurrentGlucose(currentGlucose, glucoseThresholds);

                showDateTime(scanResultDateView, scanResultTimeView, noteDateTime);

                if (!currentGlucose.isActionable()) {
                    nonActionableIcon.setVisibility(View.VISIBLE);
                }
            } else {
                // With no reading to show, the glucose state view is hidden and the note detail
                // header shows the note's own date and time instead.
                glucoseStateLayout.setVisibility(View.GONE);

                detailHeader.setVisibility(View.VISIBLE);

                // Applies the pen dose title and colours to the detail header, or does nothing for
                // a note without a pen dose.
                updateHeaderStatus();

                showDateTime(noteDateView, noteTimeView, noteDateTime);
            }
        }

        // Bind pen dose to UI
        if (hasPenDose) {
            // A pen-dose note offers cancel instead of delete.
            discardButton.setText(com.freestylelibre.app.es.R.string.cancel);

            // get the dose information
            PenDoseEntity dose = note.penDoseEntity;
            List<CharSequence> penTypeArray = new ArrayList<CharSequence>();

            if (dose != null) {
                // create array for adapter
                penTypeArray.add(PenTypes.getName(this, dose.getInsulinType()));
            }

            // bind data to adapter ui
            ArrayAdapter<CharSequence> spinnerArrayAdapter = new ArrayAdapter<CharSequence>(this,
                    com.freestylelibre.app.es.R.layout.insulin_edit_list_item, penTypeArray);

            // The spinner holds at most one entry, the dose's insulin type. With no dose it is
            // left empty.
            insulinTypeSpinner.setAdapter(spinnerArrayAdapter);

            // if valid dose
            if (dose != null) {
                // Fills the type header, the device name and a units line from the stored dose.
                insulinTypeHeader.setText(getString(dose.getInsulinTypeLabel()));
                deviceView.setText(dose.getDeviceName());

                // check if dose or error
                String unitString;
                if (this.hasDoseError) {
                    // dose error
                    StringBuilder stringBuilder = new StringBuilder(
                        "-- ");
                    // When there is a dose error, the amount is replaced by "-- " followed by the
                    // plural units label.
                    stringBuilder.append(
                        this.getBaseContext().getString(
                            com.freestylelibre.app.es.R.string.units_novo)
                    );
                    unitString = stringBuilder.toString();
                } else {
                    // final text
                    final String disp = getBaseContext().getString(com.freestylelibre.app.es.R.string.unit);
                    // Only amounts above 1 use the plural label. For example, 1.0 gives "1 unit"
                    // with the singular label, and 1.5 uses units_novo.
                    String st = dose.getUnits() > 1f ? getString(com.freestylelibre.app.es.R.string.units_novo) : disp;
                    unitString =
                        UnitsFormatter.format(
                            dose.getUnits()
                        )
                        + " "
                        + st;
                }

                unitView.setText(unitString);
            }
            // pen prime setup
            this.doseTypeAdapter = new DoseTypeAdapter(this, this);
            // The dose type spinner lists DoseType values. A stored type is restored by ordinal,
            // which relies on the adapter listing the values in enum order.
            this.primeTypeSpinner.setAdapter(doseTypeAdapter);

            // restore the saved dose type, otherwise use the default serving size
            if (this.note != null) {
                if (this.note.hasDoseType()) {
                    if (this.note.doseType != null) {
                        this.primeTypeSpinner.setSelection(note.doseType.ordinal());
                    }
                }
            } else {
                // hasPenDose implies a stored note, so this branch only applies to a note whose
                // fields are unset.
                servingSize = defaultServingSize.get().floatValue();
            }

            final DoseTypeAdapter doseTypes = this.doseTypeAdapter;
            // The item selection stream also emits the initial selection, so checkPenChanges runs
            // once at subscribe time.
            Observable<DoseType> doseTypeSelections =
                new ObservableMap<>(
                    RxAdapterView.itemSelections(this.primeTypeSpinner),
                    position -> (DoseType) doseTypes.getItem(position));
            LambdaObserver<DoseType> subscription =
                new LambdaObserver<>(
                    doseType -> checkPenChanges(),
                    error -> Logger2.error(error, "Error reading the dose type"),
                    Functions.EMPTY_ACTION, Functions.emptyConsumer()
                );
            doseTypeSelections.subscribe(subscription);
            subscriptions.add(subscription);

            // register editing of pen data
            insulinTypeSpinner.setOnTouchListener(this.penTouchListener);

            // state of ui
            this.insulinValuesGroup.setVisibility(View.VISIBLE);
            // In the pen-dose layout the pen groups are shown and the manual rapid and slow groups
            // are hidden. The no-pen branch further down does the reverse.
            this.insulinHeaderGroup.setVisibility(View.VISIBLE);
            this.rapidInsulinValue.setVisibility(View.GONE);
            this.rapidInsulinHeader.setVisibility(View.GONE);
            this.slowInsulinHeader.setVisibility(View.GONE);
            this.slowInsulinValue.setVisibility(View.GONE);
        }
        // Bind food information to UI
        // bind controls
        foodNoteCheck.setChecked(false);
        // Clears the food controls before a stored note, if any, refills them.
        foodTypeSpinner.setSelection(0);
        this.foodCarbsField.setText(null);
        // Carbs and both insulin fields share the same NumberInputWatcher kind of text filter.
        this.foodCarbsField.addTextChangedListener(new NumberInputWatcher());

        // food carb type
        foodTypeAdapter = new FoodTypeAdapter(this, this);
        // A stored note's food type is restored by ordinal in the same way as the dose type.
        foodTypeSpinner.setAdapter(foodTypeAdapter);
        if (note != null) {
            if (note.servingSize != null) {
                // A stored note without a serving size is treated as 0, which is also what
                // checkFoodChanges compares against.
                servingSize = note.servingSize;
            } else {
                servingSize = 0.0F;
            }
            if (note.hasFood()) {
                foodNoteCheck.setChecked(true);
                foodTypeSpinner.setSelection(note.foodType.ordinal());
                if (note.carbUnit != null) {
                    carbUnitStream = Observable.just(note.carbUnit);
                }
                // Grams are whole numbers, servings keep their decimal
                if (note.foodCarbs != null) {
                    // Grams are rounded to a whole number and servings are formatted as a dose.
                    // For example, a stored 45.6 shows "46" in grams and the DoseFormatter form in
                    // servings. blockingFirst reads the single unit value synchronously.
                    foodCarbsField.setText(carbUnitStream.blockingFirst() == CarbUnit.SERVINGS
                            ? DoseFormatter.format(note.foodCarbs) : String.valueOf(Math.round(note.foodCarbs)));
                }
            }
        } else {
            servingSize = defaultServingSize.get().floatValue();
        }


        // setup listeners for state changes
        this.foodTypeSpinner.setOnItemSelectedListener(new FoodTypeSelectionListener(this));

        // Streams that pass this handler have no error callback of their own, so any error is
        // reported to RxJava's global error handler.
        Consumer<Throwable> errorConsumer = Functions.ON_ERROR_MISSING;

        // replay(1) with ref-counting shares one check-box subscription and hands the latest state
        // to each later subscriber. Both the visibility subscriber and the food state below need
        // that current value.
        ConnectableObservable<Boolean> foodCheckEvents = RxCompoundButton.checkedChanges(this.foodNoteCheck).replay(1);
        Observable<Boolean> foodCheckChanges = new ObservableRefCount<>(foodCheckEvents);
        // bindView ends the stream when the check box is detached from the window.
        Observable<Boolean> foodCheckScoped = foodCheckChanges.compose(RxLifecycleAndroid.bindView(this.foodNoteCheck));
        LambdaObserver<Boolean> foodSubscription =
            new LambdaObserver<>(
                checked -> {
                    foodGroup.setVisibility(checked ? View.VISIBLE : View.GONE);
                    checkFoodChanges();
                },
                error -> Logger2.error(error, "Error reading the food check box"),
                Functions.EMPTY_ACTION, Functions.emptyConsumer()
            );
        foodCheckScoped.subscribe(foodSubscription);
        subscriptions.add(foodSubscription);

        // state of food control
        @SuppressWarnings("unchecked")
        Observable<Boolean>[] foodStates = new Observable[2];
        // Both the food check and the food type state must be true for the carbs group to show.
        // For example, checked with type NONE keeps carbs hidden.
        foodStates[0] = foodCheckChanges;
        foodStates[1] = new ObservableMap<FoodType, Boolean>(this.foodTypeState, foodType -> foodType != FoodType.NONE);
        this.formValid = StreamConditions.allTrue(foodStates);
        Observable<Boolean> foodStateScoped = this.formValid.compose(RxLifecycleAndroid.bindView(this.foodCarbGroup));
        LambdaObserver<Boolean> foodStateSubscription =
            new LambdaObserver<>(
                shown -> foodCarbGroup.setVisibility(shown ? View.VISIBLE : View.GONE), errorConsumer,
                Functions.EMPTY_ACTION, Functions.emptyConsumer());
        foodStateScoped.subscribe(foodStateSubscription);
        subscriptions.add(foodStateSubscription);

        // Every rule built by CarbInputRule carries the same digitsRes, so this stream emits the
        // same resource whatever the unit. It is handed to a SwitchingCallback.
        Observable<Integer> carbScoped =
            new ObservableMap<CarbUnit, Integer>(this.carbUnitStream,
                      unit -> CarbInputRule.forCarbUnit(unit).digitsRes)
                .compose(RxLifecycleAndroid.bindView(this.foodCarbsField));
        LambdaObserver<Integer> carbSubscription =
            new LambdaObserver<>(
                new SwitchingCallback(5, this), errorConsumer, Functions.EMPTY_ACTION, Functions.emptyConsumer());
        carbScoped.subscribe(carbSubscription);
        subscriptions.add(carbSubscription);

        // The initial value is skipped so that filling in a stored note does not run a change
        // check with half-set controls. Only later edits call checkFoodChanges.
        Observable<CharSequence> carbNoteScoped =
            RxTextView.textChanges(this.foodCarbsField).skipInitialValue()
                .compose(RxLifecycleAndroid.bindView(this.foodCarbsField));
        LambdaObserver<CharSequence> carbNoteSubscription =
            new LambdaObserver<>(
                carbs -> checkFoodChanges(), errorConsumer, Functions.EMPTY_ACTION, Functions.emptyConsumer());
        carbNoteScoped.subscribe(carbNoteSubscription);
        subscriptions.add(carbNoteSubscription);

        // Sets the unit label next to the carbs field from the unit's label resource.
        Observable<String> carbLabelScoped =
            new ObservableMap<CarbUnit, String>(this.carbUnitStream,
                      unit -> getString(unit.labelRes))
                .compose(RxLifecycleAndroid.bindView(this.carbTypeView));
        LambdaObserver<String> carbLabelSubscription =
            new LambdaObserver<>(
                carbTypeView::setText, errorConsumer, Functions.EMPTY_ACTION, Functions.emptyConsumer());
        carbLabelScoped.subscribe(carbLabelSubscription);
        subscriptions.add(carbLabelSubscription);

        // Grams are whole numbers, servings may have a decimal
        Observable<Integer> textChangeScoped =
            new ObservableMap<CarbUnit, Integer>(this.carbUnitStream,
                      unit -> unit == CarbUnit.SERVINGS
                              ? android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL
                              : android.text.InputType.TYPE_CLASS_NUMBER)
                .compose(RxLifecycleAndroid.bindView(this.foodCarbsField));
        // setRawInputType changes the keyboard kind only. What is accepted is still decided by the
        // validation streams below.
        LambdaObserver<Integer> textChangeSubscription =
            new LambdaObserver<>(
                foodCarbsField::setRawInputType,
                errorConsumer, Functions.EMPTY_ACTION, Functions.emptyConsumer()
            );
        textChangeScoped.subscribe(textChangeSubscription);
        subscriptions.add(textChangeSubscription);


        // Manual rapid and slow insulin apply only to notes without a pen dose.
        if (!this.hasPenDose) {
            boolean hasRapid = false;
            if (this.note != null) {
                if (note.hasFastInsulin()) {
                    hasRapid = true;
                }
            }
            boolean hasSlow = false;
            if (this.note != null) {
                if (note.hasSlowInsulin()) {
                    hasSlow = true;
                }
            }
            // Checking the boxes here is emitted as the initial state once the replayed streams
            // below subscribe.
            rapidInsulinNote.setChecked(hasRapid);
            slowInsulinNote.setChecked(hasSlow);

            // Both insulin fields take only the characters listed in
            // editTextDigitsDecimalSeparators.
            rapidInsulinDose.setKeyListener(DigitsKeyListener.getInstance(getString(com.freestylelibre.app.es.R.string.editTextDigitsDecimalSeparators)));
            rapidInsulinDose.addTextChangedListener(new NumberInputWatcher());

            slowInsulinDose.setKeyListener(DigitsKeyListener.getInstance(getString(com.freestylelibre.app.es.R.string.editTextDigitsDecimalSeparators)));
            slowInsulinDose.addTextChangedListener(new NumberInputWatcher());

            // A stored dose of exactly 0 leaves the field empty rather than showing "0".
            if (hasRapid && note.fastInsulinDose.doubleValue() != 0.) {

                rapidInsulinDose.setText(DoseFormatter.format(note.fastInsulinDose.doubleValue()));
            }

            if (hasSlow && note.slowInsulinDose.doubleValue() != 0.) {
                slowInsulinDose.setText(DoseFormatter.format(note.slowInsulinDose.doubleValue()));
            }

            // Shared and replayed, because buildFieldValidation subscribes to the same check box
            // stream later.
            rapidInsulinSubject = new ObservableRefCount<>(RxCompoundButton.checkedChanges(rapidInsulinNote).replay(1));

            Observable<Boolean> rapidInsulinScoped = rapidInsulinSubject.compose(RxLifecycleAndroid.bindView(rapidInsulinGroup));
            LambdaObserver<Boolean> rapidInsulinSubscription =
                new LambdaObserver<>(
                    checked -> {
                        rapidInsulinGroup.setVisibility(checked ? View.VISIBLE : View.GONE);
                        // The noted flag is only set for new notes. In edit mode it stays false
                        // and editing relies on the change flags instead.
                        rapidInsulinNoted = note == null && checked;
                        updateDoneButton();
                    }, errorConsumer, Functions.EMPTY_ACTION, Functions.emptyConsumer());
            rapidInsulinScoped.subscribe(rapidInsulinSubscription);
            subscriptions.add(rapidInsulinSubscription);


            slowInsulinSubject = new ObservableRefCount<>(RxCompoundButton.checkedChanges(slowInsulinNote).replay(1));

            Observable<Boolean> slowInsulinScoped = slowInsulinSubject.compose(RxLifecycleAndroid.bindView(slowInsulinGroup));
            LambdaObserver<Boolean> slowInsulinSubscription =
                new LambdaObserver<>(
                    checked -> {
                        slowInsulinGroup.setVisibility(checked ? View.VISIBLE : View.GONE);
                        // Same rule as the rapid box: the flag is set only for new notes.
                        slowInsulinNoted = note == null && checked;
                        updateDoneButton();
                    },
                    errorConsumer, Functions.EMPTY_ACTION, Functions.emptyConsumer()
                );
            slowInsulinScoped.subscribe(slowInsulinSubscription);
            subscriptions.add(slowInsulinSubscription);


            // The reverse of the pen-dose layout: the pen groups are hidden and the manual insulin
            // groups are shown.
            this.insulinValuesGroup.setVisibility(View.GONE);
            this.insulinHeaderGroup.setVisibility(View.GONE);
            this.rapidInsulinValue.setVisibility(View.VISIBLE);
            this.rapidInsulinHeader.setVisibility(View.VISIBLE);
            this.slowInsulinHeader.setVisibility(View.VISIBLE);
            this.slowInsulinValue.setVisibility(View.VISIBLE);
        }
        // Bind the exercise information
        this.exerciseCheck.setChecked(false);
        // The pickers allow 0 to 12 hours and 0 to 59 minutes, each labelled through a plural
        // resource.
        this.exerciseIntensitySpinner.setSelection(0);
        setupPicker(this.hoursPicker, 12, com.freestylelibre.app.es.R.plurals.abbrevDurationHrs);
        setupPicker(this.minutesPicker, 59, com.freestylelibre.app.es.R.plurals.abbrevDurationMins);
        this.exerciseIntensityAdapter = new ExerciseIntensityAdapter(this, this);
        this.exerciseIntensitySpinner.setAdapter(exerciseIntensityAdapter);
        this.hoursPicker.setOnValueChangedListener(new HoursChangeListener(this));
        this.minutesPicker.setOnValueChangedListener(new MinutesChangeListener(this));

        // restore the saved exercise
        if (note != null && note.hasExercise()) {
            // A stored duration is split into hours and minutes. For example, 135 minutes gives 2
            // hours and 15 minutes.
            this.exerciseCheck.setChecked(true);
            this.exerciseIntensitySpinner.setSelection(note.exerciseIntensity.ordinal());
            this.hoursPicker.setValue(note.exerciseMinutes / 60);
            this.minutesPicker.setValue(note.exerciseMinutes % 60);
        }

        // bind adapter for exercide
        this.exerciseIntensitySpinner.setOnItemSelectedListener(new ExerciseIntensitySelectionListener(this));

        // The time pickers show only while the intensity state is not NONE.
        Observable<Boolean> exerciseGroupScoped =
            new ObservableMap<>(
                this.exerciseIntensityState,
                intensity -> intensity != ExerciseIntensity.NONE)
                .compose(RxLifecycleAndroid.bindView(this.exerciseTimeGroup));
        LambdaObserver<Boolean> exerciseGroupSubscription =
            new LambdaObserver<>(
                shown -> exerciseTimeGroup.setVisibility(shown ? View.VISIBLE : View.GONE), errorConsumer,
                Functions.EMPTY_ACTION, Functions.emptyConsumer()
            );
        exerciseGroupScoped.subscribe(exerciseGroupSubscription);
        subscriptions.add(exerciseGroupSubscription);

        // Each check-box change, including the initial state, toggles the exercise group and
        // recomputes exerciseChanged.
        Observable<Boolean> exerciseCheckScoped =
            new ObservableRefCount<>(
                RxCompoundButton.checkedChanges(this.exerciseCheck).replay(1))
                .compose(RxLifecycleAndroid.bindView(this.exerciseGroup));
        LambdaObserver<Boolean> exerciseCheckSubscription =
            new LambdaObserver<>(
                checked -> {
                    exerciseGroup.setVisibility(checked ? View.VISIBLE : View.GONE);
                    checkExerciseChanges();
                },
                error -> Logger2.error(error, "Error reading the exercise check box"),
                Functions.EMPTY_ACTION, Functions.emptyConsumer()
            );
        exerciseCheckScoped.subscribe(exerciseCheckSubscription);
        subscriptions.add(exerciseCheckSubscription);

        // Comment
        this.commentField.setHorizontallyScrolling(false);
        // A comment wraps onto as many lines as it needs instead of scrolling sideways.
        this.commentField.setMaxLines(Integer.MAX_VALUE);
        this.commentField.setText(null);

        String mNoteComment = "";
        if (note != null) {
            this.commentField.setText(note.comment);
            // A null stored comment is compared as "", so typing and then clearing a comment
            // counts as no change.
            mNoteComment = (note.comment == null) ? "" : note.comment;
        }

        // The watcher compares the whole current text with the starting comment after every edit
        // and then updates the done button.
        this.commentField.addTextChangedListener(new ChangeWatcher(mNoteComment, Boolean.TRUE));

        // validation
        // An empty field is valid; typed carbs must match the unit's pattern and limits
        InitialValueObservable<CharSequence> carbTextChanges = RxTextView.textChanges(this.foodCarbsField);
        // Emits the initial text as well, so a restored carbs value is checked at once.
        ObservableMap<CharSequence, String> carbText = new ObservableMap<>(carbTextChanges, chars -> chars.toString());
        ObservableMap<String, String> carbInput = new ObservableMap<>(carbText, String::trim);
        // NaN for an empty field, minus infinity for text that is no number
        ObservableMap<String, Double> carbValue = new ObservableMap<>(carbInput, typed -> {
            // Three outcomes are distinguished: a number, NaN for an empty field, and negative
            // infinity for text that does not parse. For example, "" gives NaN and "12x" gives
            // negative infinity, assuming parseDouble rejects it.
            Double carbs = CommonUtils.parseDouble(typed);
            return carbs != null ? carbs : typed.isEmpty() ? Double.NaN : Double.NEGATIVE_INFINITY;
        });
        ObservableMap<Double, Boolean> carbParsed = new ObservableMap<>(carbValue, carbs -> carbs != Double.NEGATIVE_INFINITY);
        // Text must match the unit's pattern. For example, in grams "120" matches but "1200" and
        // "12.5" do not, while in servings "2.5" matches but "2.55" does not.
        Observable<Boolean> carbInputCheck = Observable.combineLatest(carbInput,
                                   new ObservableMap<CarbUnit, String>(this.carbUnitStream, unit -> CarbInputRule.forCarbUnit(unit).pattern),
                                   (typed, pattern) -> typed.isEmpty() || typed.matches(pattern));
        // An empty field (NaN) passes, and any number must pass the unit's carbs validator.
        Observable<Boolean> carbValueCheck = Observable.combineLatest(carbValue,
                                   new ObservableMap<CarbUnit, Validator<Double>>(this.carbUnitStream, unit -> CarbInputRule.forCarbUnit(unit).validator),
                                   (carbs, validator) -> carbs.isNaN() || validator.isValid(carbs));
        @SuppressWarnings("unchecked")
        Observable<Boolean>[] carbChecks = new Observable[2];
        // A value is fine only when it passes the validator, parses and matches the pattern.
        carbChecks[0] = StreamConditions.allTrue(carbValueCheck, carbParsed, carbInputCheck);
        // The carbs check also depends on formValid, the food section state: carbs that are not
        // shown are not checked.
        carbChecks[1] = new ObservableMap<Boolean, Boolean>(this.formValid, shown -> !shown);
        // Whatever is typed, carbs count as valid while the food section is hidden.
        Observable<Boolean> carbsCheck = Observable.combineLatest(Arrays.asList(carbChecks), StreamConditions::anyTrue);
        ObservableMap<CarbUnit, Integer> carbUnitValues = new ObservableMap<>(this.carbUnitStream, unit -> CarbInputRule.forCarbUnit(unit).errorRes);
        // The error text follows the current unit, so the message names grams or servings to match
        // the rule that failed.
        Observable<kotlin.Pair<String, Boolean>> formValidationScoped =
            Observable.combineLatest(new ObservableMap<Integer, String>(carbUnitValues, this::getString),
                  carbsCheck,
                  (String errorText, Boolean valid) -> new kotlin.Pair<>(errorText, valid))
                .compose(RxLifecycleAndroid.bindView(this.foodCarbsField));
        LambdaObserver<kotlin.Pair<String, Boolean>> formValidationSubscription =
            new LambdaObserver<>(
                check -> {
                    // carbsValid feeds updateDoneButton. A valid value also clears any error shown
                    // on the field.
                    carbsValid = check.getSecond();
                    foodCarbsField.setError(carbsValid ? null : check.getFirst());
                    updateDoneButton();
                }, errorConsumer, Functions.EMPTY_ACTION, Functions.emptyConsumer());
        formValidationScoped.subscribe(formValidationSubscription);
        subscriptions.add(formValidationSubscription);
        if (hasPenDose) {
            // A pen-dose note starts with done disabled. It is enabled only by a pen, food,
            // exercise or comment change.
            this.doneButton.setEnabled(false);
        } else {
            // Uses the shared rapid check-box stream built above. Both insulin validations exist
            // only in this no-pen branch.
            Observable<Boolean> rapidValidation = buildFieldValidation(rapidInsulinSubject, rapidInsulinDose);
            Observable<Boolean> rapidScoped =
                new ObservableMap<Boolean, Boolean>(rapidValidation, valid -> valid)
                    .compose(RxLifecycleAndroid.bindView(rapidInsulinDose));
            LambdaObserver<Boolean> rapidInput =
                new LambdaObserver<>(
                    valid -> {
                        rapidInsulinValid = valid;
                        // Invalid doses show insulinDoseError on the field, and the flag is read
                        // by updateDoneButton.
                        rapidInsulinDose.setError(valid ? null : getString(com.freestylelibre.app.es.R.string.insulinDoseError));
                        updateDoneButton();
                    },
                    errorConsumer, Functions.EMPTY_ACTION, Functions.emptyConsumer()
                );
            rapidScoped.subscribe(rapidInput);

            subscriptions.add(rapidInput);

            Observable<Boolean> slowValidation = buildFieldValidation(slowInsulinSubject, slowInsulinDose);
            Observable<Boolean> slowScoped =
                new ObservableMap<Boolean, Boolean>(slowValidation, valid -> valid)
                    .compose(RxLifecycleAndroid.bindView(slowInsulinDose));
            LambdaObserver<Boolean> slowInput =
                new LambdaObserver<>(
                    valid -> {
                        slowInsulinValid = valid;
                        // The slow dose uses the same rule and message as the rapid dose.
                        slowInsulinDose.setError(valid ? null : getString(com.freestylelibre.app.es.R.string.insulinDoseError));
                        updateDoneButton();
                    }, errorConsumer, Functions.EMPTY_ACTION, Functions.emptyConsumer());
            slowScoped.subscribe(slowInput);

            subscriptions.add(slowInput);
        }
        // Done saves the note built from the form (result 101); discard leaves or asks to delete
        // (DispatchAdapter kind 6); DelegatingCallback carries the result out.
        ObservableMap<NoteEntity, NoteResult<NoteEntity>> doneClicks =
            new ObservableMap<>(
                new ObservableMap<Object, NoteEntity>(
                    RxView.clicks(this.doneButton),
                    click -> buildNoteFromForm()
                ),
                updated -> new NoteResult<>(101, updated));
        // A discard click builds the note as well, so the DispatchAdapter action receives the
        // form's current content.
        ObservableMap<Object, NoteEntity> discardClicks =
            new ObservableMap<>(
                RxView.clicks(this.discardButton),
                click -> buildNoteFromForm()
            );
        final DispatchAdapter discardAction = new DispatchAdapter(6, this);
        // Both buttons feed one stream. Each result is passed through a DelegatingCallback
        // observable that carries it out of the screen.
        Observable<NoteResult> buttonClicks =
            Observable
                .merge(
                    doneClicks,
                    new ObservableMap<NoteEntity, NoteResult>(discardClicks, discarded -> (NoteResult) discardAction.apply(discarded)))
                .flatMap(result -> Observable.<NoteResult>create(new DelegatingCallback(this, result)));
        // Tied to the done button's attachment, so the whole click stream ends when that button is
        // detached.
        Observable<NoteResult> buttonClicksScoped = buttonClicks.compose(RxLifecycleAndroid.bindView(this.doneButton));
        LambdaObserver<NoteResult> doneListenerSubscription =
            new LambdaObserver<>(
                result -> Logger2.debug("Note result %s", result),
                error -> {
                    // An error ends this subscription. After one failure, later clicks are no
                    // longer routed through it until the screen is created again.
                    Logger2.error(error, "Error storing the note");
                    errorDialog = new AlertDialog.Builder(this)
                            .setMessage(com.freestylelibre.app.es.R.string.noteSaveError)
                            .setPositiveButton(com.freestylelibre.app.es.R.string.ok, null)
                            .show();
                }, Functions.EMPTY_ACTION, Functions.emptyConsumer());
        buttonClicksScoped.subscribe(doneListenerSubscription);
        subscriptions.add(doneListenerSubscription);

    }

    @Override
    public final void onDestroy() {
        // Disposes every collected subscription, then dismisses the three dialogs, before the
        // superclass tears down.
        for (Disposable subscription : subscriptions) {
            CommonUtils.dispose(subscription);
        }
        UiUtils.dismiss(errorDialog, "errorDialog");
        UiUtils.dismiss(backDialog, "dialogBack");
        UiUtils.dismiss(okDialog, "dialogOk");
        super.onDestroy();
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // restore exercise duration
        this.hoursPicker.setValue(savedInstanceState.getInt("hours"));
        // The picker values are restored by hand because their automatic saving is switched off in
        // onCreate. A missing key gives 0.
        this.minutesPicker.setValue(savedInstanceState.getInt("minutes"));
    }

    @Override
    public final void onSaveInstanceState(Bundle savedInstanceState) {

        super.onSaveInstanceState(savedInstanceState);

        // Stores the exercise duration under the keys that onRestoreInstanceState reads back.
        savedInstanceState.putInt("hours", hoursPicker.getValue());
        savedInstanceState.putInt("minutes", minutesPicker.getValue());
    }

    /**
     * Sets exerciseChanged, and exerciseNoted for a new note, then refreshes done. The reason
     * codes 1 to 4 appear only in the log.
     */
    public final void checkExerciseChanges() {

        boolean founded = false;
        int reason = 0;
        if (this.note != null) {
            // Toggling the box against the stored state counts as a change before anything else is
            // compared.
            if (exerciseCheck.isChecked() != this.note.hasExercise()) {
                founded = true;
                reason = 2;
            } else if (exerciseCheck.isChecked() && note.hasExercise()) {

                // compare the picker information
                ExerciseIntensity selectionItem =
                    (ExerciseIntensity) exerciseIntensityAdapter.getItem(exerciseIntensitySpinner.getSelectedItemPosition());
                // With both checked, a different intensity counts as a change first. Only when the
                // intensity is equal is the duration compared.
                if (!note.exerciseIntensity.equals(selectionItem)) {
                    founded = true;
                    reason = 3;
                } else {
                    int minuteValue = minutesPicker.getValue();
                    int time = note.exerciseMinutes;
                    // The duration is compared in minutes. For example, a stored 90 against
                    // pickers at 1 hour and 30 minutes gives no change.
                    if (time != 60 * hoursPicker.getValue() + minuteValue) {
                        founded = true;
                        reason = 4;
                    }
                }
            }
        } else {
            // For a new note, a checked box alone counts as noted and changed.
            if (exerciseCheck.isChecked()) {
                founded = true;
                reason = 1;
                exerciseNoted = true;
            } else {
                founded = false;
                exerciseNoted = false;
            }
        }
        Logger2.debug("hasExersizeChanged " + founded + " (%d)", reason);
        exerciseChanged = founded;
        updateDoneButton();
    }

    /**
     * Sets foodChanged, and foodNoted for a new note, then refreshes done. The reason value is
     * only logged.
     */
    public final void checkFoodChanges() {

        int founded = 0;
        int reason = 0;

        if (this.note != null) {
            // Toggling the box against the stored food state is a change.
            if (foodNoteCheck.isChecked() != note.hasFood()) {
                founded = 1;
            } else if (foodNoteCheck.isChecked()) {
                FoodType selectedFoodType =
                    (FoodType) foodTypeAdapter.getItem(this.foodTypeSpinner.getSelectedItemPosition());
                // With the box checked, a different food type is a change before carbs are looked
                // at.
                if (selectedFoodType != note.foodType) {
                    founded = 1;
                    reason = 2;
                } else {
                    final String carbString =
                        foodCarbsField.getText().toString().trim();
                    // An empty carbs field is not compared. Text that does not parse is compared
                    // as 0. For example, a stored 30 against "30" gives no change, and against
                    // "45" gives a change.
                    if (!carbString.isEmpty()) {
                        final Double carbValue =
                            CommonUtils.parseDouble(carbString);
                        double carbs = carbValue != null ? carbValue.doubleValue() : 0.;
                        if (note.foodCarbs == null || note.foodCarbs.doubleValue() != carbs) {
                            founded = 1;
                            reason = 3;
                        }
                    }
                    // The serving size is only compared when nothing else has changed. A null
                    // stored size counts as 0.
                    if (founded == 0) {
                        if (this.servingSize != (note.servingSize != null ? note.servingSize.floatValue() : 0.0F)) {
                            founded = 1;
                            reason = 4;
                        }
                    }
                }
            }
        } else {
            // For a new note, checking the food box alone is enough to count as noted.
            if (this.foodNoteCheck.isChecked()) {
                founded = 1;
                reason = 1;
                foodNoted = true;
            } else {
                founded = 0;
                reason = 0;
                foodNoted = false;
            }
        }
        StringBuilder stringBuilder = new StringBuilder(
            "hasFoodChanged = ");
        stringBuilder.append(
            founded != 0
        );
        stringBuilder.append(
            " (%d)"
        );
        Logger2.debug(stringBuilder.toString(), reason);
        foodChanged = founded != 0;
        updateDoneButton();
    }

    /**
     * Sets penChanged for a stored note when the dose type or the picked pen differs from the
     * stored one, then refreshes done. Without a stored note it does nothing.
     */
    public final void checkPenChanges() {

        if (note == null) {
            return;
        }

        int founded = 0;
        // The spinner position is turned into a DoseType through the adapter and compared by
        // identity with the stored type.
        DoseType selectedItem = (DoseType) doseTypeAdapter.getItem(this.primeTypeSpinner.getSelectedItemPosition());
        if (selectedItem != note.doseType) {
            penChanged = true;
            founded = 1;
        } else {
            PenDoseEntity selDose = this.selectedPenDose;
            // A picked pen counts as a change only when it is not equal to the stored pen entity.
            if (selDose != null && !selDose.equals(note.penDoseEntity)) {
                penChanged = true;
                founded = 2;
            }
        }

        Logger2.debug(new StringBuilder(
            "hasPenChanged ")
                      .append(penChanged)
                      .append(
                          " (%d) ").toString(), founded);

        updateDoneButton();
    }

    /**
     * Build the note from the form
     * and keep the timestamp of a previously stored note
     *
     * @return the completed note
     */
    public final NoteEntity buildNoteFromForm() {
        // Always a fresh entity. For an edit, only the timestamp, the zone and the pen entity come
        // from the stored note; everything else is read from the form.
        NoteEntity note = new NoteEntity();

        note.setCurrentGlucose(this.currentGlucose);
        note.realTimeGlucose = this.realtimeGlucose;
        note.realtimeGlucoseRecordId = 0;

        // A real-time reading clears the current record id and stores the reading's record number.
        if (this.realtimeGlucose != null) {
            note.currentGlucoseRecordId = 0;
            note.realtimeGlucoseRecordId = this.realtimeGlucose.getRecordNumber();
        }
        StringBuilder stringBuilder = new StringBuilder(
            "Save the note changes ");
        stringBuilder.append(
            currentGlucose != null
        );
        stringBuilder.append(
            " "
        );
        stringBuilder.append(
            realtimeGlucose != null
        );
        Logger2.debug(
            stringBuilder.toString()
        );

        if (this.note == null) {
            // A new note is stamped with noteDateTime, so that time must have been set in
            // onCreate. An edit keeps the stored timestamp and zone even when the shown time
            // differs.
            note.timestampUTC = noteDateTime.getMillis();
            note.timeZoneLocal = noteDateTime.getZone().getID();
        } else {
            note.timestampUTC = this.note.timestampUTC;
            note.timeZoneLocal = this.note.timeZoneLocal;
        }

        // store carb unit for calculations
        Single<CarbUnit> carbUnitSingle = this.carbUnitStream.firstOrError();
        // The carb unit is written into the note during subscribe. Both stream kinds used here
        // emit synchronously, so the note has its unit before the code continues.
        ConsumerSingleObserver<CarbUnit> carbUnitObserver = new ConsumerSingleObserver<>(unit -> note.carbUnit = unit, Functions.ON_ERROR_MISSING);
        try {
            // A NullPointerException is rethrown as it is. Any other non-fatal throwable is
            // wrapped in a NullPointerException whose cause is the original error.
            carbUnitSingle.subscribe(carbUnitObserver);
        } catch (NullPointerException e) {
            throw e;
        } catch (Throwable e) {
            Exceptions.throwIfFatal(e);
            NullPointerException failure = new NullPointerException("subscribeActual failed");
            failure.initCause(e);
            throw failure;
        }
        // The observer is kept so that onDestroy disposes it along with the others. Each call to
        // this method adds one more entry.
        this.subscriptions.add(carbUnitObserver);

        // Pen data
        note.doseType = null;
        // Pen data is only written for pen-dose notes. Otherwise doseType stays null.
        if (hasPenDose) {
            note.doseType = (DoseType) doseTypeAdapter.getItem(primeTypeSpinner.getSelectedItemPosition());

            // override the pen details for the readable pen
            boolean currentPrime = primeTypeSpinner.getSelectedItemPosition() == 1;
            // The stored note's pen entity object is reused and changed in place, not copied. Its
            // prime flag is true only for spinner position 1.
            note.penDoseEntity = this.note.penDoseEntity;
            if (note.penDoseEntity != null) {
                note.penDoseEntity.setPrime(currentPrime);
            }

            // use the new detected pen
            if (selectedPenDose != null) {
                // A picked pen copies its insulin type and serial number onto that same entity.
                final PenDoseEntity pen = note.penDoseEntity;
                pen.setInsulinType(selectedPenDose.getInsulinType());
                pen.setSerialNumber(selectedPenDose.getSerialNumber());
            }
        }

        // Food information
        note.foodType = null;
        // Food fields start null. Carbs are kept only when the box is checked, the type is not
        // NONE and the field has text.
        note.foodCarbs = null;

        if (foodNoteCheck.isChecked()) {
            FoodType selectedFoodType = (FoodType) foodTypeAdapter.getItem(foodTypeSpinner.getSelectedItemPosition());
            note.foodType = selectedFoodType;

            if (note.foodType != FoodType.NONE) {
                if (TextChecks.hasText(foodCarbsField.getText())) {
                    note.foodCarbs = CommonUtils.parseDouble(foodCarbsField.getText().toString().trim());
                }
            }
        }
        // The serving size is written whether or not food is noted.
        note.servingSize = this.servingSize;

        // Insulin information
        if (!hasPenDose) {
            // An unchecked insulin box saves null. A checked box with text that does not parse
            // saves 0.
            note.fastInsulinDose = null;
            if (rapidInsulinNote.isChecked()) {
                Double dose = CommonUtils.parseDouble(rapidInsulinDose.getText().toString());
                note.fastInsulinDose = dose != null ? dose : 0.;
            }

            note.slowInsulinDose = null;
            if (slowInsulinNote.isChecked()) {
                Double dose = CommonUtils.parseDouble(slowInsulinDose.getText().toString());
                note.slowInsulinDose = dose != null ? dose : 0.;
            }
        }

        // override when we are updating the previous note
        note.isAssociatedToScan = this.isAssociatedToScan;

        // For a scan-linked note, the glucose link and record ids are written again with the same
        // values as at the start.
        if (note.isAssociatedToScan) {
            note.setCurrentGlucose(this.currentGlucose);
            note.realTimeGlucose = this.realtimeGlucose;
            note.realtimeGlucoseRecordId = 0;

            if (this.realtimeGlucose != null) {
                note.currentGlucoseRecordId = 0;
                note.realtimeGlucoseRecordId = this.realtimeGlucose.getRecordNumber();
            }
        }

        // Exercise information
        note.exerciseIntensity = null;
        // The duration is kept only when exercise is checked and the intensity is not NONE.
        // Otherwise it is 0.
        note.exerciseMinutes = 0;
        if (exerciseCheck.isChecked()) {
            note.exerciseIntensity = (ExerciseIntensity) exerciseIntensityAdapter.getItem(exerciseIntensitySpinner.getSelectedItemPosition());
            if (note.exerciseIntensity != ExerciseIntensity.NONE) {
                int minutes = minutesPicker.getValue();
                note.exerciseMinutes = 60 * hoursPicker.getValue() + minutes;
            }
        }

        // Free text comments
        note.comment = commentField.getText().toString();

        // The comment is saved untrimmed, exactly as typed.
        return note;
    }

    /**
     * Resolves both colour resources through the base context and applies them to the header
     * title, the detail background and the note date and time views when they exist.
     */
    public final void applyColors(int textColor, int backgroundColor) {
        final Context context = getBaseContext();
        final int tint = UiUtils.getColor(context, textColor);
        final int background = UiUtils.getColor(context, backgroundColor);

        headerTitleView.setTextColor(tint);
        noteDetailLayout.setBackgroundColor(background);

        if (noteDateView != null) {
            noteDateView.setTextColor(tint);
        }
        if (noteTimeView != null) {
            noteTimeView.setTextColor(tint);
        }
    }

    /**
     * Fills the detail header only for pen-dose notes. The title depends on the dose units and on
     * hasDoseError, and the colours are white on theme_glucose_na.
     */
    public final void updateHeaderStatus() {

        boolean resolveType = hasPenDose;
        if (resolveType) {
            PenDoseEntity dose = note.penDoseEntity;
            if (dose != null) {

                // get the title
                SpannableString title = DoseTitles.getTitle(dose.getUnits(),
                                                            getApplicationContext(),
                                                            hasDoseError);
                headerTitleView.setText(title);

                // apply color theme
                applyColors(com.freestylelibre.app.es.R.color.white,
                            com.freestylelibre.app.es.R.color.theme_glucose_na);
            }
        }
    }

    /**
     * Sets a picker to range over 0 to maxValue, starting at 0, and labels every value with the
     * plural string for that quantity. For example, maxValue 12 gives 13 labels.
     */
    public final void setupPicker(NumberPicker picker, int maxValue, int resourceId) {
        picker.setMinValue(0);
        picker.setMaxValue(maxValue);

        picker.setValue(0);

        // Generate the displayed values for hours / minutes
        final String[] displayedValues = new String[maxValue - 0 + 1];
        // The index equals the value because the minimum is 0. Changing the minimum would need
        // both the array length and the offset to change together.
        for (int index = 0; index < displayedValues.length; index++) {
            final int value = 0 + index;
            displayedValues[index] = getResources().getQuantityString(resourceId, value, Integer.valueOf(value));
        }

        picker.setDisplayedValues(displayedValues);
    }

    // Tracks whether a text field differs from its initial value
    public final class ChangeWatcher implements TextWatcher {
        /**
         * Chooses which flag the watcher writes: commentChanged when true, foodChanged otherwise.
         */
        public boolean isComment;
        /**
         * The text the field started with. Null makes every comparison report no change.
         */
        public final String textChanged;

        public ChangeWatcher(String comment, Boolean isComment) {
            this.isComment = isComment;
            this.textChanged = comment;
        }

        @Override
        public final void afterTextChanged(Editable s) {
            // The whole text is compared after every edit, so returning to the starting text
            // clears the flag again.
            boolean changed = false;
            String compareString = s.toString();

            if (textChanged != null) {
                changed = !textChanged.equals(compareString);
            }

            if (isComment) {
                commentChanged = changed;
            } else {
                foodChanged = changed;
            }
            updateDoneButton();
        }

        @Override
        public final void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
        }

        @Override
        public final void onTextChanged(CharSequence sequence, int start, int before, int count) {
        }
    }

    // Input rule for the carbs field, depending on the carb unit
    public static final class CarbInputRule {
        /**
         * Every instance holds the same digits resource, whatever the unit.
         */
        public final int digitsRes;
        public final Validator<Double> validator;
        /**
         * The full regular expression the trimmed carbs text must match. Empty text is exempt
         * before it is applied.
         */
        public final String pattern;
        public final int errorRes;

        public CarbInputRule(Validator validator, String pattern, int errorRes) {
            digitsRes = com.freestylelibre.app.es.R.string.editTextDigitsDecimalSeparators;
            this.validator = validator;
            this.pattern = pattern;
            this.errorRes = errorRes;
        }

        /**
         * Null is treated as GRAMS. Any unit whose ordinal is not 1 gets the whole-number grams
         * rule of one to three digits; ordinal 1 gets the servings rule with one optional decimal
         * digit.
         */
        public static CarbInputRule forCarbUnit(CarbUnit unit) {
            CarbUnit defaultUnit = CarbUnit.GRAMS;
            if ((unit == null ? defaultUnit : unit).ordinal() != 1) {
                return new CarbInputRule(Validators.Carbs.grams, "^\\d{1,3}$",
                        com.freestylelibre.app.es.R.string.carbsGramsError);
            }
            return new CarbInputRule(Validators.Carbs.servings, "^\\d*([.,\u066b]\\d?)?$",
                    com.freestylelibre.app.es.R.string.carbsServingsError);
        }
    }
}
