/*
 * Routes many small callbacks through one class. Each instance holds a target object and an
 * integer kind; accept, apply and run cast the target and switch on kind to pick an action. accept
 * updates scan result, setup wizard, button and chart screens from incoming values. apply performs
 * an HTTP log upload, picks a note result, looks up strings or computes chart data. run switches
 * off a license job, triggers a chart refresh or serializes device info, while onTimeSet,
 * deleteFileTask, get and setValue ignore kind and assume one target type each; a kind that does
 * not match the target fails with ClassCastException at the cast.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.abbottdiabetescare.flashglucose.sensorabstractionservice.RealTimeGlucose;
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.SensorGlucose;
import com.freestylelibre.app.es.R;
import com.google.gson.Gson;
import com.torvodor.app.database.NoteEntity;
import com.torvodor.app.jobs.LicenseCheckJob;
import com.torvodor.app.ui.logbook.LogbookListFragment;
import com.torvodor.app.ui.notes.NotesEntryActivity;
import com.torvodor.app.ui.scanresult.ScanResultActivity;
import com.torvodor.app.ui.scanresult.ScanResultDetailFragment;
import com.torvodor.app.ui.settings.SetupWizardActivity;
import com.torvodor.app.ui.widget.LoadingLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import androidx.core.content.res.ResourcesCompat;

import io.reactivex.Observable;
import io.reactivex.internal.functions.Functions;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.joda.time.DateTime;
import org.joda.time.Minutes;
import org.joda.time.Period;

public final class DispatchAdapter implements ValueProvider.Supplier, ProviderHandle.Handler, ValueMapper, Runnable,
        TimePickerDialog.OnTimeSetListener, ValueConsumer, TaskRunner {

    /**
     * Selects the branch in accept, apply and run; a kind not named in a switch falls to that
     * method's default branch, and the defaults differ from method to method.
     */
    public final int kind;
    /**
     * The object the callbacks act on; its runtime type must match what the chosen method and kind
     * cast it to.
     */
    public final Object target;

    public DispatchAdapter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void accept(Object value) {
        // Kinds 0 to 2 have their own branches; every other kind is treated as a chart error
        // report.
        switch (kind) {
            case 0: {
                ScanResultActivity activity = (ScanResultActivity) target;
                ResultEvent event = (ResultEvent) value;
                Minutes minutes = ScanResultActivity.SCAN_INTERVAL;
                // A null event, or an outcome other than Success, leaves the activity untouched.
                if (event != null) {
                    Outcome outcome = event.outcome;
                    if (outcome instanceof Success) {
                        ScanData data = (ScanData) ((Success) outcome).value;
                        RealTimeGlucose<DateTime> glucose = data.realTimeGlucose;
                        // Stored on the activity even when null, because the note button below
                        // reads it from there.
                        activity.realTimeGlucose = glucose;
                        if (glucose != null) {
                            // The detail fragment is updated in place: reading, state, value view,
                            // time view and alarm label.
                            ScanResultDetailFragment fragment = activity.detailFragment;
                            fragment.glucose = glucose;
                            // Classifies the reading against the configured low and high
                            // thresholds in the configured unit, and keeps the result on the
                            // fragment, where the label logic below reads it.
                            GlucoseState state = fragment.glucoseState = GlucoseState.classify(glucose.getGlucoseValue(),
                                    fragment.glucoseConfig.lowThreshold.get().floatValue(),
                                    fragment.glucoseConfig.highThreshold.get().floatValue(),
                                    fragment.glucoseConfig.getUnit());
                            fragment.stateView.setGlucoseState(state);
                            fragment.glucoseView.setSensorGlucose(fragment.glucose, fragment.glucoseConfig);
                            fragment.timeView.setShowRelativeTime(true);
                            // The time view shows the reading's local timestamp as relative time.
                            fragment.timeView.setTime(fragment.glucose.getTimestampLocal().getMillis());
                            // Hidden first; the real-time branch below fills the label again and
                            // makes it visible.
                            fragment.alarmLabel.setVisibility(View.GONE);
                            SensorGlucose<DateTime> shown = fragment.glucose;
                            if (shown instanceof RealTimeGlucose) {
                                RealTimeGlucose<DateTime> realTime = (RealTimeGlucose<DateTime>) shown;
                                // Clearing text, tag and icon first keeps values from the previous
                                // scan off the label when the new reading sets fewer of them.
                                fragment.alarmLabel.setText(null);
                                fragment.alarmLabel.setTag(null);
                                fragment.alarmLabel.setCompoundDrawables(null, null, null, null);
                                boolean showWarning;
                                // Each alarm sets its own text and tag and asks for the warning
                                // icon. With no alarm, the label reads in-range only when the
                                // state is NORMAL; otherwise it stays blank at this point.
                                switch (realTime.getAlarm()) {
                                    case LOW_GLUCOSE:
                                        fragment.alarmLabel.setText(R.string.glucoseLow);
                                        fragment.alarmLabel.setTag(ScanResultDetailFragment.AlarmTag.LOW);
                                        showWarning = true;
                                        break;
                                    case PROJECTED_LOW_GLUCOSE:
                                        fragment.alarmLabel.setText(R.string.glucoseGoingLow);
                                        fragment.alarmLabel.setTag(ScanResultDetailFragment.AlarmTag.GOING_LOW);
                                        showWarning = true;
                                        break;
                                    case PROJECTED_HIGH_GLUCOSE:
                                        fragment.alarmLabel.setText(R.string.glucoseGoingHigh);
                                        fragment.alarmLabel.setTag(ScanResultDetailFragment.AlarmTag.GOING_HIGH);
                                        showWarning = true;
                                        break;
                                    case HIGH_GLUCOSE:
                                        fragment.alarmLabel.setText(R.string.glucoseHigh);
                                        fragment.alarmLabel.setTag(ScanResultDetailFragment.AlarmTag.HIGH);
                                        showWarning = true;
                                        break;
                                    default:
                                        if (fragment.glucoseState == GlucoseState.NORMAL) {
                                            fragment.alarmLabel.setText(R.string.glucoseInRange);
                                        }
                                        showWarning = false;
                                        break;
                                }
                                // The glucose state wins over the alarm: LOW or HIGH replaces the
                                // text and tag with the below-range or above-range wording and
                                // forces the icon. For example, a projected-low alarm on a reading
                                // already classified LOW ends up tagged LO, not GOING_LOW.
                                GlucoseState current = fragment.glucoseState;
                                if (current == GlucoseState.LOW) {
                                    fragment.alarmLabel.setText(TextResources.resolve(R.string.glucoseBelowRangeClean,
                                            fragment.getContext()));
                                    fragment.alarmLabel.setTag(ScanResultDetailFragment.AlarmTag.LO);
                                    showWarning = true;
                                } else if (current == GlucoseState.HIGH) {
                                    fragment.alarmLabel.setText(TextResources.resolve(R.string.glucoseAboveRangeClean,
                                            fragment.getContext()));
                                    fragment.alarmLabel.setTag(ScanResultDetailFragment.AlarmTag.HI);
                                    showWarning = true;
                                }
                                if (showWarning) {
                                    Context context = fragment.getContext();
                                    // With no context, as when the fragment is not attached, the
                                    // icon is skipped but the label is still shown.
                                    if (context != null) {
                                        Resources resources = context.getResources();
                                        Resources.Theme theme = context.getTheme();
                                        Drawable drawable = ResourcesCompat.getDrawable(resources,
                                                R.drawable.ic_warning_white_small, theme);
                                        fragment.alarmLabel.setCompoundDrawablesWithIntrinsicBounds(drawable, null,
                                                null, null);
                                    }
                                }
                                fragment.alarmLabel.setVisibility(View.VISIBLE);
                            }
                        }
                        activity.note = data.note;
                        // The note button is enabled only when a real-time reading exists.
                        activity.noteButton.setEnabled(activity.realTimeGlucose != null);
                        TextView noteButton = activity.noteButton;
                        RealTimeGlucose<DateTime> current = activity.realTimeGlucose;
                        NoteEntity entity;
                        // Edit is offered only when a note exists and its timestampUTC equals the
                        // reading's local timestamp in milliseconds. For example, both 1000 gives
                        // editNote, while 1000 against 2000 gives addNote.
                        boolean matchesNote = current != null && (entity = activity.note) != null
                                && entity.timestampUTC == current.getTimestampLocal().getMillis();
                        noteButton.setText(matchesNote ? R.string.editNote : R.string.addNote);
                        // Binds the value and units views to a stream and subscribes with a kind-1
                        // IndexedConsumer on the activity. Because ON_ERROR_MISSING is the error
                        // handler, a stream error goes to RxJava's global error handler rather
                        // than to this screen.
                        Observable stream = activity.glucoseBinder.bind((TextView) activity.findViewById(R.id.value),
                                (TextView) activity.findViewById(R.id.units));
                        CallbackObserver observer = new CallbackObserver<>(new IndexedConsumer(1, activity),
                                Functions.ON_ERROR_MISSING);
                        stream.subscribe(observer);
                        activity.glucoseSubscription = observer;
                    }
                }
                break;
            }
            case 1:
                SetupWizardActivity setupWizardActivity1 = (SetupWizardActivity) target;
                Boolean it1 = (Boolean) value;
                // Moves to the step after currentStep whatever the Boolean value is.
                setupWizardActivity1.showStep(setupWizardActivity1.currentStep + 1);
                break;
            // Enables or disables the target button from the Boolean value; a null value fails on
            // unboxing.
            case 2:
                ((Button) target).setEnabled((Boolean) value);
                break;
            default:
                // Any other kind treats the value as a Throwable from chart loading: it is logged
                // and the chart switches to its error state.
                GlucoseChartFragment glucoseChartFragment = (GlucoseChartFragment) target;
                Throwable error = (Throwable) value;
                Period period = GlucoseChartFragment.ONE_DAY;
                Logger2.error(error, "Error updating chart");
                glucoseChartFragment.setLoadingState(LoadingLayout.State.ERROR);
                break;
        }
    }

    @Override
    public Object apply(Object arg) {
        try {
            // Every branch runs inside this try, so checked exceptions such as IOException from
            // the connection leave through sneakyThrow without being wrapped.
            switch (this.kind) {
                case 0: {
                    HttpLogBackend backend = (HttpLogBackend) this.target;
                    HttpLogBackend.Request request = (HttpLogBackend.Request) arg;
                    URL url = request.url;
                    if (Log.isLoggable(DebugLog.tagFor("CctTransportBackend"), 4)) {
                        String.format("Making request to: %s", url);
                    }
                    // Builds a gzip-compressed JSON POST with a 30-second connect timeout and the
                    // backend's read timeout. Redirects are not followed automatically; they are
                    // reported back to the caller instead.
                    HttpURLConnection connection = (HttpURLConnection) request.url.openConnection();
                    connection.setConnectTimeout(30000);
                    connection.setReadTimeout(backend.readTimeout);
                    connection.setDoOutput(true);
                    connection.setInstanceFollowRedirects(false);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("User-Agent", String.format("datatransport/%s android/", "3.1.5"));
                    connection.setRequestProperty("Content-Encoding", "gzip");
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setRequestProperty("Accept-Encoding", "gzip");
                    String apiKey = request.apiKey;
                    // The API key header is sent only when the request carries a key.
                    if (apiKey != null) {
                        connection.setRequestProperty("X-Goog-Api-Key", apiKey);
                    }
                    // Only the body write is guarded here. A failure to connect or resolve the
                    // host maps to status 500, and an encoding or other I/O failure maps to 400,
                    // both with no redirect URL and zero wait. The connect clause must come first
                    // because both of its exceptions are IOException subclasses.
                    try (OutputStream outputStream = connection.getOutputStream();
                         OutputStream stream = new GZIPOutputStream(outputStream)) {
                        backend.requestEncoder.encode(new BufferedWriter(new OutputStreamWriter(stream)), request.body);
                    } catch (ConnectException | UnknownHostException e) {
                        DebugLog.tagFor("CctTransportBackend");
                        return new HttpLogBackend.Response(500, null, 0L);
                    } catch (BodyEncodingException | IOException e) {
                        DebugLog.tagFor("CctTransportBackend");
                        return new HttpLogBackend.Response(400, null, 0L);
                    }
                    // Failures from here on, such as getResponseCode throwing IOException, are not
                    // mapped to a status; they propagate through the outer catch.
                    int responseCode = connection.getResponseCode();
                    if (Log.isLoggable(DebugLog.tagFor("CctTransportBackend"), 4)) {
                        String.format("Status Code: %d", responseCode);
                    }
                    DebugLog.logFormatted(connection.getHeaderField("Content-Type"), "CctTransportBackend",
                            "Content-Type: %s");
                    DebugLog.logFormatted(connection.getHeaderField("Content-Encoding"), "CctTransportBackend",
                            "Content-Encoding: %s");
                    // For 301, 302 and 307, the Location header becomes the redirect URL in the
                    // response, and no body is read.
                    if (responseCode == 302 || responseCode == 301 || responseCode == 307) {
                        String location = connection.getHeaderField("Location");
                        return new HttpLogBackend.Response(responseCode, new URL(location), 0L);
                    }
                    // Any other code besides 200 is passed back with no URL and zero wait.
                    if (responseCode != 200) {
                        return new HttpLogBackend.Response(responseCode, null, 0L);
                    }
                    // The body is unzipped only when the server marks it as gzip; the wait time
                    // comes from the parsed BatchReply.
                    try (InputStream inputStream = connection.getInputStream();
                         InputStream stream = "gzip".equals(connection.getHeaderField("Content-Encoding"))
                                 ? new GZIPInputStream(inputStream) : inputStream) {
                        long waitMillis = BatchReply.parse(new BufferedReader(new InputStreamReader(stream))).waitMillis;
                        return new HttpLogBackend.Response(responseCode, null, waitMillis);
                    }
                }
                case 6:
                    NotesEntryActivity notesEntryActivity = (NotesEntryActivity) this.target;
                    NoteEntity note = (NoteEntity) arg;
                    Pattern pattern = NotesEntryActivity.DECIMAL_PATTERN;
                    // When the action is not EDIT, or a pen dose is present, it logs the cancel
                    // event and returns code 0. Editing without a pen dose logs the delete event
                    // and returns code 100.
                    if (!"android.intent.action.EDIT".equals(notesEntryActivity.getIntent().getAction()) || notesEntryActivity.hasPenDose) {
                        notesEntryActivity.analytics.event("didPress_addNote_cancel").log();
                        return new NoteResult<>(0, note);
                    } else {
                        notesEntryActivity.analytics.event("didPress_addNote_delete").log();
                        return new NoteResult<>(100, note);
                    }
                case 7:
                    // Resolves a string resource id against the target Context; a null id fails on
                    // unboxing.
                    return ((Context) this.target).getString(((Integer) arg).intValue());
                case 8:
                    GlucoseChartFragment presenter = (GlucoseChartFragment) this.target;
                    ChartRequest model = (ChartRequest) arg;
                    // A title resource of 0 yields an empty string, and so does a detached
                    // fragment.
                    int version = presenter.getTitleResId();
                    if (version == 0) {
                        return "";
                    }
                    String hash = "";
                    if (!presenter.isDetached()) {
                        String appVersion = presenter.getResources().getString(version);
                        // Formats the request's date with both date and year shown.
                        String descStr = DateFormatter.format(presenter.requireContext(), model.getTime().toLocalDate(), android.text.format.DateUtils.FORMAT_SHOW_DATE | android.text.format.DateUtils.FORMAT_SHOW_YEAR);
                        hash = GlucoseChartFragment.SLASH_SPACED_PATTERN.matcher(GlucoseChartFragment.DASH_SEPARATOR_PATTERN.matcher(descStr).replaceAll(Matcher.quoteReplacement("-"))).replaceAll(Matcher.quoteReplacement("/"));
                        hash = GlucoseChartFragment.SLASH_PATTERN.matcher(GlucoseChartFragment.SPACE_PATTERN.matcher(String.format("", appVersion, hash)).replaceAll("_")).replaceAll("_");
                    }
                    return hash;
                default:
                    // Any other kind hands the request to the chart fragment's
                    // computeDisplayModel.
                    return ((GlucoseChartFragment) this.target).computeDisplayModel((ChartRequest) arg);
            }
        } catch (Throwable thrown) {
            // sneakyThrow never returns; placing it after throw lets the compiler see that this
            // path ends.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void onTimeSet(TimePickerDialog view, int hour, int minute, int second) {
        LogbookListFragment fragment = (LogbookListFragment) this.target;
        LogbookListFragment.Companion companion = LogbookListFragment.Companion;

        // Turns the picked hour and minute into an entry time through the fragment, then opens
        // note entry at that time; the seconds argument is not used.
        DateTime entryTime = fragment.findTimeForEntry(hour, minute);
        Intent noteEntry = NotesEntryActivity.newInsertAtTimeIntent(fragment.requireContext(), entryTime);
        Logger2.debug("StartingActivity: %s", noteEntry);
        fragment.startActivity(noteEntry);
    }

    @Override
    public Object deleteFileTask(BackgroundTask task) {
        // Returns true once the cached source is released and deletion of its file has been
        // attempted, whether or not the delete succeeds; a failed task returns false.
        boolean isSuccessful = task.isSuccessful();
        if (isSuccessful) {
            CachedFileSource fileDataSource = (CachedFileSource) task.getResult();
            fileDataSource.release();
            File imageFile = fileDataSource.getFile();
            if (imageFile.delete()) {
                String path = imageFile.getPath();
            } else {
                String path1 = imageFile.getPath();
            }
            return true;
        }
        task.getException();
        return false;
    }

    @Override
    public Object get() {
        TransportsMover unknownTransportsMover = (TransportsMover) target;
        // Reschedules every pending event context loaded from the store, passing 1 to the
        // scheduler for each one; the supplier result is always null.
        for (EventContext unknownTransport : unknownTransportsMover.eventStore.loadPending()) {
            unknownTransportsMover.scheduler.schedule(unknownTransport, 1);
        }
        return null;
    }

    /**
     * Copies the handle's current value into the deferred component's delegate; the kind is
     * ignored.
     */
    @Override
    public void setValue(ProviderHandle snapshot) {
        ((DeferredComponent) this.target).delegate.set((ComponentValue) snapshot.get());
    }

    @Override
    public void run() {
        // Kind 4 switches off the license job's enabled flag when it has one, kind 10 pushes a
        // chart refresh request, and any other kind serializes the device info.
        switch (this.kind) {
            case 4:
                LicenseCheckJob licenseCheckJob = (LicenseCheckJob) this.target;
                MutableValue<Boolean> val = licenseCheckJob.getEnabledProvider();
                // Without an enabled provider the job has nothing to switch off, so run returns
                // early.
                if (val != null) {
                    val.set(false);
                    break;
                } else {
                    return;
                }
            case 10:
                ((GlucoseChartFragment) target).refreshRequests.onNext(Boolean.TRUE);
                break;
            default:
                StoredDeviceInfo storedDeviceInfo = (StoredDeviceInfo) target;
                StoredDeviceInfo.Companion companion = StoredDeviceInfo.Companion;
                try {
                    // lets the checked catch clause below compile
                    if (false) {
                        throw (NoSuchFieldException) null;
                    }
                    // The stored info is turned into JSON with a fresh Gson. A
                    // NoSuchFieldException is logged and run carries on, while other exceptions
                    // propagate.
                    Gson gson = new Gson();
                    gson.toJson(storedDeviceInfo.info);
                }
                catch (NoSuchFieldException e) {
                    Logger2.debug("caught no such field exception " + e + " continuing");
                }
                break;
        }
    }

    /**
     * Throws any Throwable, checked or not, without declaring it: T is inferred as
     * RuntimeException at the call site and the unchecked cast is erased, so the same exception
     * object propagates unchanged.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
