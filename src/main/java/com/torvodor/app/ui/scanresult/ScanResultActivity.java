package com.torvodor.app.ui.scanresult;

import android.widget.TextView;

import com.abbottdiabetescare.flashglucose.sensorabstractionservice.RealTimeGlucose;
import com.torvodor.app.database.NoteEntity;
import com.torvodor.app.ui.common.BaseActivity;

import org.joda.time.DateTime;
import org.joda.time.Minutes;

import io.reactivex.disposables.Disposable;

import unnamed.AppComponent;
import unnamed.GlucoseBinder;

/**
 * The result of a scan: the reading shown by its detail fragment, and the note button (add or
 * edit the note of that reading).
 */
public class ScanResultActivity extends BaseActivity {
    /** Readings are stored every 15 minutes; a result older than that is not the latest one. */
    public static final Minutes SCAN_INTERVAL = Minutes.minutes(15);
    public static final Minutes RESULT_AGE_LIMIT = SCAN_INTERVAL;

    public RealTimeGlucose<DateTime> realTimeGlucose;
    public ScanResultDetailFragment detailFragment;
    public NoteEntity note;
    public TextView noteButton;
    /** Writes realTimeGlucose into the value and units views (DispatchAdapter kind 0). */
    public GlucoseBinder glucoseBinder;
    public Disposable glucoseSubscription;

    @Override
    public void applyTheme(AppComponent appComponent) {
        glucoseBinder = new GlucoseBinder(appComponent.measurementDataManagerProvider.get(), () -> realTimeGlucose);
    }

    @Override
    public void onDestroy() {
        if (glucoseSubscription != null) {
            glucoseSubscription.dispose();
        }
        super.onDestroy();
    }
}
