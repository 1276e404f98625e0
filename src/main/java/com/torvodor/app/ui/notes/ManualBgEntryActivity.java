/*
 * Records a manually typed blood glucose value for the time handed in by the intent. The text is
 * first checked against VALUE_PATTERN. It is then written through GlobalMetricsLoader and the
 * manual entry DAO on a background scheduler, and the outcome is handled on the main thread.
 * Success goes to SwitchingCallback, while a failure is logged and shown as an error on the input
 * field. Pending saves are disposed when the activity is destroyed.
 */
package com.torvodor.app.ui.notes;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.freestylelibre.app.es.R;
import com.torvodor.app.database.AppDatabaseImpl;
import com.torvodor.app.ui.common.BaseActivity;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

import java.util.regex.Pattern;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import unnamed.AppComponent;
import unnamed.GlobalMetricsLoader;
import unnamed.Logger2;
import unnamed.SwitchingCallback;
import unnamed.UiSchedulers;
import unnamed.WorkSchedulers;

/**
 * Adds a blood glucose value (mg/dL) at the time the logbook picked (extra DATE_TIME). Saving
 * stores it in the database (GlobalMetricsLoader) and closes the screen (SwitchingCallback 4).
 */
public class ManualBgEntryActivity extends BaseActivity {
    public static final String EXTRA_DATE_TIME = "com.freestylelibre.app.es.extras.DATE_TIME";
    /** A whole number of up to three digits. */
    public static final Pattern VALUE_PATTERN = Pattern.compile("[0-9]{1,3}");

    public DateTime selectedTime;
    public EditText valueField;
    private AppDatabaseImpl database;
    private final CompositeDisposable subscriptions = new CompositeDisposable();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual_bg_entry);
        Object time = getIntent().getSerializableExtra(EXTRA_DATE_TIME);
        // A missing extra, or one that is not a DateTime, falls back to the current time, so
        // selectedTime is never null.
        selectedTime = time instanceof DateTime ? (DateTime) time : DateTime.now();
        database = AppDatabaseImpl.acquire(this);
        ((TextView) findViewById(R.id.manual_bg_time)).setText(DateTimeFormat.shortDateTime().print(selectedTime));
        valueField = findViewById(R.id.manual_bg_value);
        Button saveButton = findViewById(R.id.manual_bg_save);
        saveButton.setOnClickListener(v -> save());
    }

    private void save() {
        String text = valueField.getText().toString().trim();
        // matches() needs the whole trimmed text to fit. So "120" passes, while "", "1200", "12.5"
        // or "-5" show the error and nothing is saved.
        if (!VALUE_PATTERN.matcher(text).matches()) {
            valueField.setError(getString(R.string.manualBgEntryInvalid));
            return;
        }
        // The write runs off the main thread and its result comes back on the main thread. That
        // matters because the error branch sets text on a view.
        subscriptions.add(Observable.create(new GlobalMetricsLoader(this, text, database.manualBgDao))
                .subscribeOn(WorkSchedulers.BACKGROUND)
                .observeOn(UiSchedulers.MAIN)
                .subscribe(new SwitchingCallback(4, this), error -> {
                    Logger2.error((Throwable) error, "Could not save the blood glucose value");
                    valueField.setError(getString(R.string.errorMsgUnexpected));
                }));
    }

    @Override
    public void onDestroy() {
        // Disposing drops any save still running, so its callbacks do not reach the views of a
        // finished activity.
        subscriptions.dispose();
        super.onDestroy();
    }

    @Override
    public void applyTheme(AppComponent appComponent) {
    }
}
