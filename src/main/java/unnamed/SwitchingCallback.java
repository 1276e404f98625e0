/*
 * Packs many small callbacks into one class that implements several listener interfaces. The kind
 * fixed at construction picks the branch in accept, apply and run, and each branch casts owner and
 * the incoming value to the types that branch expects. onSnap and setupReporting ignore kind and
 * always treat owner as one fixed type. Checked exceptions thrown inside accept leave it unchecked
 * through rethrow, so callers of the consumer interface need no throws clause.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.method.DigitsKeyListener;
import android.widget.Button;

import com.abbottdiabetescare.flashglucose.sensorabstractionservice.ResultFilter;
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.TimestampType;
import com.freestylelibre.app.es.R;
import com.google.android.material.navigation.NavigationView;
import com.google.android.vending.licensing.LicenseChecker;
import com.torvodor.app.jobs.AbstractJob;
import com.torvodor.app.jobs.LicenseCheckJob;
import com.torvodor.app.network.NumeraAccountRepository;
import com.torvodor.app.network.NumeraWebApi;
import com.torvodor.app.ui.common.DataMigrationActivity;
import com.torvodor.app.ui.common.WebViewActivity;
import com.torvodor.app.ui.help.EventLogActivity;
import com.torvodor.app.ui.notes.ManualBgEntryActivity;
import com.torvodor.app.ui.notes.NotesEntryActivity;
import com.torvodor.app.ui.widget.LoadingLayout;
import com.wdullaer.materialdatetimepicker.GravitySnapHelper;
import com.wdullaer.materialdatetimepicker.date.DayPickerView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.joda.time.Period;

// One callback class shared by several call sites; "kind" selects the behaviour.
public final class SwitchingCallback implements ValueConsumer, Function, Callback, ValueMapper, PendingAction, GravitySnapHelper.SnapListener {
    /**
     * Picks the branch in accept, apply and run, and must match the runtime type of owner, because
     * each branch casts owner without checking.
     */
    public final int kind;
    /**
     * Target object whose real type depends on kind; a mismatch with kind surfaces as a
     * ClassCastException at the cast in the chosen branch.
     */
    public final Object owner;

    public SwitchingCallback(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onSnap(int position) {
        // Forwards the snapped position to the day picker's page listener, and does nothing while
        // no listener is set.
        DayPickerView.OnPageListener onPageListener = ((DayPickerView)this.owner).getOnPageListener();
        if (onPageListener != null) {
            onPageListener.onPageChanged(position);
        }
    }

    @Override
    public void accept(Object obj) {
        // Wraps every branch so that checked exceptions, such as IOException from creating the log
        // file in kind 10, can escape a method that declares none.
        try {
            switch (this.kind) {
                case 0:
                    LicenseCheckJob job = (LicenseCheckJob)this.owner;
                    Throwable t = (Throwable)obj;
                    // An invalid-license error sets the enabled provider to true instead of
                    // retrying; any other error marks the job RETRY and schedules another attempt.
                    if (ActivationException.Companion.errorTypeOf(t) == ActivationException.ActivationErrorType.SYS_INVALID_LICENSE) {
                        MutableValue<Boolean> passwordResetModel = job.getEnabledProvider();
                        if (passwordResetModel != null) {
                            passwordResetModel.set(Boolean.TRUE);
                        }
                    } else {
                        LicenseCheckJob.Companion companion = LicenseCheckJob.Companion;
                        Context context = job.getApplicationContext();
                        companion.updateJobState(AbstractJob.JobState.RETRY);
                        Logger2.debug("LicenseCheck retry delay of " + LicenseCheckJob.retryDelay + " seconds");
                        // The job state is updated before the retry is scheduled, and the delay is
                        // the static retryDelay in seconds, passed with the work tag and the
                        // triggering throwable.
                        WorkScheduler.scheduleRetry(context, LicenseCheckJob.class, "license_check_tag", "LicenseCheck failure", t, LicenseCheckJob.retryDelay * 1);
                    }
                    return;
                case 1:
                    EndpointSettings settings = (EndpointSettings)this.owner;
                    String ep = (String)obj;
                    StringPreference preference = settings.endpointPreference();
                    // A non-null override endpoint wins over the emitted value: with override null
                    // and ep "x" the preference stores "x", while with override "y" it stores "y"
                    // whatever ep is.
                    String str = settings.overrideEndpoint;
                    if (str == null) {
                        str = ep;
                    }
                    preference.set(str);
                    return;
                case 2:
                    DataMigrationActivity.MigrationConnection connection = (DataMigrationActivity.MigrationConnection)this.owner;
                    Throwable error = (Throwable)obj;
                    Logger2.error(error, "Error migrating databases");
                    // Logs the migration failure, then shows an unexpected-error dialog on the
                    // outer activity whose button listener is bound back to this connection.
                    AlertDialogs.createDialogFromResIdsWithIcon(connection.outer, 0, R.string.errorMsgUnexpected, 0, new SwitchingListener(2, connection)).b();
                    return;
                case 3:
                    EventLogActivity activity = (EventLogActivity)this.owner;
                    Throwable e = (Throwable)obj;
                    int i = EventLogActivity.REQUEST_CODE;
                    // The dialog is kept in errorDialog so the activity holds a reference to it;
                    // its text always comes from the SYS_UNEXPECTED error type, whatever error
                    // arrived.
                    activity.errorDialog = AlertDialogs.createDialogFromResIdsWithIcon(activity, 0, ActivationException.ActivationErrorType.SYS_UNEXPECTED.messageRes(false), 0, DialogUtils.DialogButton.INSTANCE).b();
                    return;
                case 4:
                    ManualBgEntryActivity manualBgEntryActivity = (ManualBgEntryActivity)this.owner;
                    Pattern pattern = ManualBgEntryActivity.VALUE_PATTERN;
                    // Any emitted value closes the manual entry screen.
                    manualBgEntryActivity.finish();
                    return;
                case 5:
                    NotesEntryActivity notesEntryActivity = (NotesEntryActivity)this.owner;
                    Integer num = (Integer)obj;
                    // The emitted Integer is a string resource id; that string's characters become
                    // the digits the carbs field accepts, and a NumberInputWatcher is then
                    // attached.
                    notesEntryActivity.foodCarbsField.setKeyListener(DigitsKeyListener.getInstance(notesEntryActivity.getString((int)num)));
                    notesEntryActivity.foodCarbsField.addTextChangedListener(new NumberInputWatcher());
                    return;
                case 6:
                    ((Button)this.owner).setEnabled((Boolean)obj);
                    return;
                case 7:
                    TextInputPresenter presenter = (TextInputPresenter)this.owner;
                    // Keeps the latest emitted text on the presenter.
                    presenter.currentText = (String)obj;
                    return;
                case 8:
                    GlucoseChartFragment glucoseChartFragment = (GlucoseChartFragment)this.owner;
                    GraphStateModel model = (GraphStateModel)obj;
                    Period period = GlucoseChartFragment.ONE_DAY;
                    int daysOfData = model.getDaysOfData();
                    Logger2.info("updateDaysOfData(): " + daysOfData);
                    if (glucoseChartFragment.daysOfDataView != null) {
                        int days = glucoseChartFragment.selectedPeriod.getValue().getDays();
                        // The notice hides only when the data covers more than the selected
                        // period: for a 7-day period, 8 or more days hides it (8 is GONE), 7 shows
                        // it in the fixed default color, and 5 shows it in red because 5 < 7.
                        if (daysOfData >= days + 1) {
                            glucoseChartFragment.daysOfDataView.setVisibility(8);
                        } else {
                            glucoseChartFragment.daysOfDataView.setText(String.format(glucoseChartFragment.getResources().getString(R.string.days_of_data), daysOfData, days));
                            glucoseChartFragment.daysOfDataView.setTextColor(daysOfData < days ? glucoseChartFragment.getResources().getColor(R.color.red_dark) : -12303292);
                            glucoseChartFragment.daysOfDataView.setVisibility(0);
                        }
                    }
                    // Loading state is reset and the model shown even when daysOfDataView is null.
                    glucoseChartFragment.setLoadingState(LoadingLayout.State.NORMAL);
                    glucoseChartFragment.showModel(model);
                    return;
                case 9:
                    // Delegates load errors to the fragment's shared static handler.
                    BaseReportFragment.handleLoadError((BaseReportFragment)this.owner, (Throwable)obj);
                    return;
                case 10:
                    FileLogWriter writer = (FileLogWriter)this.owner;
                    Long l = (Long)obj;
                    ArrayList arrayList = new ArrayList();
                    // Snapshots the pending entries and clears the shared list, so entries added
                    // afterwards wait for the next flush; an empty snapshot returns before any
                    // file is touched.
                    CollectionsUtils.copyInto(writer.pendingEntries, arrayList);
                    writer.pendingEntries.clear();
                    if (arrayList.size() == 0) {
                        return;
                    }
                    arrayList.size();
                    File filePath = new File(writer.folderPath);
                    // Creates the log folder and its parents when missing.
                    if (!filePath.exists()) {
                        filePath.getPath();
                        filePath.mkdirs();
                    }
                    String currentPath = writer.currentFilePath;
                    if (currentPath != null) {
                        filePath = new File(currentPath);
                        // Rotation is checked before writing: a current file of 1,000,000 bytes or
                        // more gets a fresh path from newFilePath, 999,999 keeps appending, so one
                        // flush can push a file past the limit.
                        if (filePath.length() >= 1000000) {
                            filePath.length();
                            writer.currentFilePath = FileLogWriter.Companion.newFilePath(writer.folderPath);
                            filePath = new File(writer.currentFilePath);
                        }
                    } else {
                        writer.currentFilePath = FileLogWriter.Companion.newFilePath(writer.folderPath);
                        filePath = new File(writer.currentFilePath);
                    }
                    // createNewFile can throw IOException, which leaves through rethrow.
                    if (!filePath.exists()) {
                        filePath.getPath();
                        filePath.createNewFile();
                    }
                    Iterator it = arrayList.iterator();
                    while (it.hasNext()) {
                        String line = (FileLogWriter.Companion.LogEntry)it.next() + "\n";
                        Charset charset = StandardCharsets.UTF_8;
                        byte[] bytes = line.getBytes(charset);
                        // Each entry opens its own append-mode stream, writes its text as UTF-8
                        // with a trailing newline, then closes it; on a write error the stream is
                        // closed with that error attached and the error rethrown.
                        FileOutputStream stream = new FileOutputStream(filePath, true);
                        try {
                            stream.write(bytes);
                        } catch (Throwable writeError) {
                            StreamUtils.closeFinally(stream, writeError);
                            throw writeError;
                        }
                        StreamUtils.closeFinally(stream, null);
                    }
                    return;
                default:
                    WebViewActivity webViewActivity = (WebViewActivity)this.owner;
                    Throwable throwable = (Throwable)obj;
            }
        } catch (Throwable thrown) {
            // Rethrows the original throwable unchanged, checked or not.
            throw rethrow(thrown);
        }
    }

    @Override
    public Object apply(Object obj) {
        switch (this.kind) {
            case 0:
                EventDatabase eventDatabase = (EventDatabase)this.owner;
                SQLiteDatabase db = (SQLiteDatabase)obj;
                // Both statements run on the supplied database: dropped events are deleted, then
                // the clock's current time is written as the last metrics upload time.
                db.compileStatement("DELETE FROM log_event_dropped").execute();
                db.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=" + eventDatabase.clock.getTime()).execute();
                return null;
            case 3:
                NumeraAccountRepository repository = (NumeraAccountRepository)this.owner;
                NumeraWebApi.NumeraResponse numeraResponse = (NumeraWebApi.NumeraResponse)obj;
                // Kind 3 maps an authentication response through the account repository.
                return repository.handleAuthenticationResult(numeraResponse);
            case 6:
                SensorController sensorController = (SensorController)this.owner;
                TimeRange timeRange = (TimeRange)obj;
                // Kind 6 loads historic readings from the range's start to its end with local
                // timestamps, limited to selected results.
                return sensorController.getHistoricReadings(timeRange.getStart(), timeRange.getEnd(), TimestampType.LOCAL, ResultFilter.ONLY_SELECTED);
            default:
                HistoryReportFragment fragment = (HistoryReportFragment)this.owner;
                TimeRange range = (TimeRange)obj;
                int i = HistoryReportFragment.REQUEST_CODE;
                // Every kind other than 0, 3 and 6 lands here and returns a stream, not loaded
                // data: readings and notes for the range load on the background scheduler, are
                // mapped by SwitchingMapper kind 2, and are delivered on the main scheduler.
                return ReadingQueries.load(fragment.readingStore, fragment.noteStore, range, ReadingKind.HISTORIC_REALTIME_AND_NOTES, TimeMode.LOCAL).subscribeOn(WorkSchedulers.BACKGROUND).map(new SwitchingMapper(2)).observeOn(UiSchedulers.MAIN);
        }
    }

    @Override
    public void setupReporting(ComponentProvider reporting) {
        // Ignores kind and always treats owner as the analytics bridge.
        AnalyticsBridge bridge = (AnalyticsBridge)this.owner;
        AnalyticsConnector connector = (AnalyticsConnector)reporting.get();
        AnalyticsEventLogger inner = new AnalyticsEventLogger(connector);
        AnalyticsListener additionalLog = new AnalyticsListener();
        // Registers under "clx" first and falls back to "crash"; if both return null the method
        // returns before the bridge is changed.
        ListenerHandle handle = connector.registerListener("clx", additionalLog);
        if (handle == null) {
            handle = connector.registerListener("crash", additionalLog);
        }
        if (handle == null) {
            return;
        }
        BreadcrumbReceiver receiver = new BreadcrumbReceiver(4);
        BlockingEventLogger logger = new BlockingEventLogger(inner, TimeUnit.MILLISECONDS);
        // The bridge lock guards pendingHandlers and the two fields set below; each pending
        // handler is assigned to receiver.handler in turn, leaving the last one there, and then
        // receiver and logger are wired into both the listener and the bridge.
        synchronized (bridge) {
            Iterator it = bridge.pendingHandlers.iterator();
            while (it.hasNext()) {
                receiver.handler = (BreadcrumbHandler)it.next();
            }
            additionalLog.breadcrumbReceiver = receiver;
            additionalLog.originReceiver = logger;
            bridge.eventReceiver = receiver;
            bridge.eventLogger = logger;
        }
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 2:
                LicenseChecker checker = (LicenseChecker)this.owner;
                // The checker lock is held while unbinding, clearing mService and quitting the looper.
                synchronized (checker) {
                    // Unbinding happens only while a service is held; an IllegalArgumentException
                    // means it was already unbound and is only logged, and mService is cleared
                    // either way.
                    if (checker.mService != null) {
                        try {
                            checker.mContext.unbindService(checker);
                        } catch (IllegalArgumentException e) {
                            Logger2.tag("LicenseChecker").warn("Unable to unbind from licensing service (already unbound)");
                        }
                        checker.mService = null;
                    }
                    // The handler's looper quits even when no service was bound.
                    checker.mHandler.getLooper().quit();
                }
                return;
            // Every kind other than 2 signals completion by emitting true on the presenter's
            // doneEvents.
            default:
                ((TextInputPresenter) this.owner).doneEvents.onNext(Boolean.TRUE);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the throwable propagates as is; the
        // RuntimeException return type lets callers write throw rethrow(...) so the compiler sees
        // the branch end.
        throw (T) thrown;
    }
}
