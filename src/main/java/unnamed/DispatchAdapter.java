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

public final class DispatchAdapter implements ValueProvider.Supplier, ListenerHolder.Listener, ResultMapper, Callback,
        TimePickerDialog.OnTimeSetListener, ValueConsumer, com.google.android.material.tabs.e.b, TaskRunner {

    public final int kind;
    public final Object target;

    public DispatchAdapter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void accept(Object value) {
        switch (kind) {
            case 0: {
                ScanResultActivity activity = (ScanResultActivity) target;
                ResultEvent event = (ResultEvent) value;
                Minutes minutes = ScanResultActivity.SCAN_INTERVAL;
                if (event != null) {
                    Outcome outcome = event.outcome;
                    if (outcome instanceof Success) {
                        ScanData data = (ScanData) ((Success) outcome).value;
                        RealTimeGlucose<DateTime> glucose = data.realTimeGlucose;
                        activity.realTimeGlucose = glucose;
                        if (glucose != null) {
                            ScanResultDetailFragment fragment = activity.detailFragment;
                            fragment.glucose = glucose;
                            GlucoseState state = fragment.glucoseState = GlucoseState.classify(glucose.getGlucoseValue(),
                                    fragment.glucoseConfig.targetLow.get().floatValue(),
                                    fragment.glucoseConfig.targetHigh.get().floatValue(),
                                    fragment.glucoseConfig.unitOfMeasure());
                            fragment.stateView.setGlucoseState(state);
                            fragment.glucoseView.setSensorGlucose(fragment.glucose, fragment.glucoseConfig);
                            fragment.timeView.setShowRelativeTime(true);
                            fragment.timeView.setTime(fragment.glucose.getTimestampLocal().getMillis());
                            fragment.alarmLabel.setVisibility(View.GONE);
                            SensorGlucose<DateTime> shown = fragment.glucose;
                            if (shown instanceof RealTimeGlucose) {
                                RealTimeGlucose<DateTime> realTime = (RealTimeGlucose<DateTime>) shown;
                                fragment.alarmLabel.setText(null);
                                fragment.alarmLabel.setTag(null);
                                fragment.alarmLabel.setCompoundDrawables(null, null, null, null);
                                boolean showWarning;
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
                                GlucoseState current = fragment.glucoseState;
                                if (current == GlucoseState.LOW) {
                                    fragment.alarmLabel.setText(TextResources.resolve(R.string.glucoseBelowRangeClean,
                                            fragment.N()));
                                    fragment.alarmLabel.setTag(ScanResultDetailFragment.AlarmTag.LO);
                                    showWarning = true;
                                } else if (current == GlucoseState.HIGH) {
                                    fragment.alarmLabel.setText(TextResources.resolve(R.string.glucoseAboveRangeClean,
                                            fragment.N()));
                                    fragment.alarmLabel.setTag(ScanResultDetailFragment.AlarmTag.HI);
                                    showWarning = true;
                                }
                                if (showWarning) {
                                    Context context = fragment.N();
                                    if (context != null) {
                                        Resources resources = context.getResources();
                                        Resources.Theme theme = context.getTheme();
                                        Object lock = DrawableLoader.LOCK;
                                        Drawable drawable = DrawableLoader.Impl.getDrawable(resources,
                                                R.drawable.ic_warning_white_small, theme);
                                        fragment.alarmLabel.setCompoundDrawablesWithIntrinsicBounds(drawable, null,
                                                null, null);
                                    }
                                }
                                fragment.alarmLabel.setVisibility(View.VISIBLE);
                            }
                        }
                        activity.note = data.note;
                        activity.noteButton.setEnabled(activity.realTimeGlucose != null);
                        TextView noteButton = activity.noteButton;
                        RealTimeGlucose<DateTime> current = activity.realTimeGlucose;
                        NoteEntity entity;
                        boolean matchesNote = current != null && (entity = activity.note) != null
                                && entity.timestampUTC == current.getTimestampLocal().getMillis();
                        noteButton.setText(matchesNote ? R.string.editNote : R.string.addNote);
                        ValueStream stream = activity.glucoseBinder.bind((TextView) activity.findViewById(R.id.value),
                                (TextView) activity.findViewById(R.id.units));
                        CallbackObserver observer = new CallbackObserver<>(new IndexedConsumer(1, activity),
                                Callbacks.ERROR_HANDLER);
                        stream.subscribe(observer);
                        activity.glucoseSubscription = observer;
                    }
                }
                break;
            }
            case 1:
                SetupWizardActivity setupWizardActivity1 = (SetupWizardActivity) target;
                Boolean it1 = (Boolean) value;
                setupWizardActivity1.showStep(setupWizardActivity1.currentStep + 1);
                break;
            case 2:
                ((Button) target).setEnabled((Boolean) value);
                break;
            default:
                GlucoseChartFragment glucoseChartFragment = (GlucoseChartFragment) target;
                Throwable error = (Throwable) value;
                Period period = GlucoseChartFragment.CHART_PERIOD;
                Logger2.error(error, "Error updating chart");
                glucoseChartFragment.setLoadingState(LoadingLayout.State.ERROR);
                break;
        }
    }

    @Override
    public Object apply(Object arg) {
        try {
            switch (this.kind) {
                case 0: {
                    HttpLogBackend backend = (HttpLogBackend) this.target;
                    HttpLogBackend.Request request = (HttpLogBackend.Request) arg;
                    URL url = request.url;
                    if (Log.isLoggable(LogTags.tag("CctTransportBackend"), 4)) {
                        String.format("Making request to: %s", url);
                    }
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
                    if (apiKey != null) {
                        connection.setRequestProperty("X-Goog-Api-Key", apiKey);
                    }
                    try (OutputStream outputStream = connection.getOutputStream();
                         OutputStream stream = new GZIPOutputStream(outputStream)) {
                        backend.requestEncoder.encode(new BufferedWriter(new OutputStreamWriter(stream)), request.body);
                    } catch (ConnectException | UnknownHostException e) {
                        LogTags.tag("CctTransportBackend");
                        return new HttpLogBackend.Response(500, null, 0L);
                    } catch (BodyEncodingException | IOException e) {
                        LogTags.tag("CctTransportBackend");
                        return new HttpLogBackend.Response(400, null, 0L);
                    }
                    int responseCode = connection.getResponseCode();
                    if (Log.isLoggable(LogTags.tag("CctTransportBackend"), 4)) {
                        String.format("Status Code: %d", responseCode);
                    }
                    LogTags.debug(connection.getHeaderField("Content-Type"), "CctTransportBackend",
                            "Content-Type: %s");
                    LogTags.debug(connection.getHeaderField("Content-Encoding"), "CctTransportBackend",
                            "Content-Encoding: %s");
                    if (responseCode == 302 || responseCode == 301 || responseCode == 307) {
                        String location = connection.getHeaderField("Location");
                        return new HttpLogBackend.Response(responseCode, new URL(location), 0L);
                    }
                    if (responseCode != 200) {
                        return new HttpLogBackend.Response(responseCode, null, 0L);
                    }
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
                    Pattern pattern = NotesEntryActivity.NOTE_PATTERN;
                    if (!"android.intent.action.EDIT".equals(notesEntryActivity.getIntent().getAction()) || notesEntryActivity.hasPenDose) {
                        notesEntryActivity.analytics.event("didPress_addNote_cancel").log();
                        return new NoteResult<>(0, note);
                    } else {
                        notesEntryActivity.analytics.event("didPress_addNote_delete").log();
                        return new NoteResult<>(100, note);
                    }
                case 7:
                    return ((Context) this.target).getString(((Integer) arg).intValue());
                case 8:
                    ChartFragment presenter = (ChartFragment) this.target;
                    ChartRequest model = (ChartRequest) arg;
                    int version = presenter.getTitleRes();
                    if (version == 0) {
                        return "";
                    }
                    String hash = "";
                    if (!presenter.U) {
                        String appVersion = presenter.Q().getString(version);
                        String descStr = presenter.describe(model);
                        hash = ChartFragment.TO_SLASH_PATTERN.matcher(ChartFragment.TO_DASH_PATTERN.matcher(descStr).replaceAll(Matcher.quoteReplacement("-"))).replaceAll(Matcher.quoteReplacement("/"));
                        hash = ChartFragment.SECOND_UNDERSCORE_PATTERN.matcher(ChartFragment.FIRST_UNDERSCORE_PATTERN.matcher(String.format("", appVersion, hash)).replaceAll("_")).replaceAll("_");
                    }
                    return hash;
                default:
                    return ((GlucoseChartFragment) this.target).computeDisplayModel((ChartRequest) arg);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void onLogbookTimeSet(int hour, int minute) {
        LogbookListFragment fragment = (LogbookListFragment) this.target;
        LogbookListFragment.Companion companion = LogbookListFragment.Companion;

        DateTime entryTime = fragment.findTimeForEntry(hour, minute);
        Intent noteEntry = NotesEntryActivity.newInsertAtTimeIntent(fragment.L(), entryTime);
        Logger2.debug("StartingActivity: %s", noteEntry);
        fragment.G0(noteEntry);
    }

    @Override
    public Object deleteFileTask(BackgroundTask task) {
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
        for (TransportTarget unknownTransport : unknownTransportsMover.eventStore.loadPending()) {
            unknownTransportsMover.scheduler.schedule(unknownTransport, 1);
        }
        return null;
    }

    @Override
    public void setValue(ProviderHandle snapshot) {
        ((DeferredComponent) this.target).delegate.set((ComponentValue) snapshot.get());
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 4:
                LicenseCheckJob licenseCheckJob = (LicenseCheckJob) this.target;
                MutableValue<Boolean> val = licenseCheckJob.enabledProvider;
                if (val != null) {
                    val.set(false);
                    break;
                } else {
                    return;
                }
            case 10:
                ((RefreshableFragment) target).refreshRequests.publish(Boolean.TRUE);
                break;
            default:
                StoredDeviceInfo storedDeviceInfo = (StoredDeviceInfo) target;
                StoredDeviceInfo.Companion companion = StoredDeviceInfo.Companion;
                try {
                    // lets the checked catch clause below compile
                    if (false) {
                        throw (NoSuchFieldException) null;
                    }
                    Gson gson = new Gson();
                    gson.h(storedDeviceInfo.info);
                }
                catch (NoSuchFieldException e) {
                    Logger2.debug("caught no such field exception " + e + " continuing");
                }
                break;
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
