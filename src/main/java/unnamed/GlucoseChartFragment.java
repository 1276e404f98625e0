/*
 * Abstract Android fragment that turns a stream of chart requests into glucose line-chart models
 * and draws them. In onResume, RxJava combines the loadingEnabled switch with the subclass's
 * request stream. Each request shows the loading state on the main thread, is built into a
 * GraphStateModel on the io scheduler, and comes back to the main thread for display. The same
 * request stream also drives the screen title and the date header. computeDisplayModel also
 * decides whether the newest reading may be shown and, while streaming is active, updates the
 * stored scan-to-backfill prompt state. Subscriptions are made in onResume and disposed in onPause
 * and onDestroyView; chart taps go to the attached ChartCallbacks host.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.abbottdiabetescare.flashglucose.sensorabstractionservice.CurrentGlucose;
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.HistoricGlucose;
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.RealTimeGlucose;
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.ResultFilter;
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.Sensor;
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.SensorGlucose;
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.TimestampType;
import com.freestylelibre.app.es.R;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.torvodor.app.core.App;
import com.torvodor.app.core.alarms.AlarmsManager;
import com.torvodor.app.database.AlarmsStateEntity;
import com.torvodor.app.database.NoteEntity;
import com.torvodor.app.ui.charts.components.llLineChart.LLLineChartView;
import com.torvodor.app.ui.widget.LoadingLayout;
import com.torvodor.app.ui.widget.mpchart.datadecorators.NoteBalloonFrame;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.regex.Pattern;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.observers.LambdaObserver;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;
import kotlin.Pair;
import kotlin.Triple;
import kotlin.collections.CollectionsKt;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Duration;
import org.joda.time.Period;
import org.joda.time.base.AbstractInstant;
import org.joda.time.base.BaseDateTime;

/**
 * Base for the glucose chart screens: a subclass supplies the request stream, layout, title, range
 * ids and number of display days, and this class wires them to the chart, headers, loading view
 * and tap handling.
 */
public abstract class GlucoseChartFragment extends ChartFragmentBase implements OnChartValueSelectedListener {

   static {
      Period.days(0);
   }

   /**
    * Periods offered by the time-range radio buttons; periodForRadioId picks one of them.
    */
   public static final Period ONE_DAY       = Period.days(1);
   public static final Period SEVEN_DAYS    = Period.days(7);
   public static final Period FOURTEEN_DAYS = Period.days(14);
   public static final Period THIRTY_DAYS   = Period.days(30);
   public static final Period NINETY_DAYS   = Period.days(90);

   /**
    * Precompiled separators; with the LITERAL flag, " - " and " / " are matched as plain text, not
    * as regular expressions.
    */
   public static final Pattern DASH_SEPARATOR_PATTERN = Pattern.compile(" - ", Pattern.LITERAL);
   public static final Pattern SLASH_SPACED_PATTERN = Pattern.compile(" / ", Pattern.LITERAL);
   public static final Pattern SPACE_PATTERN = Pattern.compile(" ");
   public static final Pattern SLASH_PATTERN = Pattern.compile("/");

   /**
    * Maps a checked radio id to its period. Any id not listed falls back to ONE_DAY, including the
    * -1 that RadioGroup returns when nothing is checked: time14 gives FOURTEEN_DAYS, and -1 gives
    * ONE_DAY.
    */
   public static Period periodForRadioId(int i) {
      switch (i) {
         case R.id.time7:
            return SEVEN_DAYS;
         case R.id.time14:
            return FOURTEEN_DAYS;

         case R.id.time30:
            return THIRTY_DAYS;

         case R.id.time90:
            return NINETY_DAYS;

         default:
            return ONE_DAY;
      }
   }

   /**
    * Implemented by the host activity; onAttach picks it up only when the context implements it,
    * so every call site first checks callbacks for null.
    */
   public interface ChartCallbacks {

      public void onReadingSelected(SensorGlucose reading);

      void onNoteClusterSelected(NoteClusterSelection clusterSelection);

      void onChartDataLoaded(ChartDataUpdate update);
   }

   /** Implemented by a parent screen of the chart's streaming information. */
   public interface OnGlucoseFragmentInteractionListener {
   }

   /**
    * Called on every onResume; its emissions are paired with loadingEnabled through combineLatest,
    * so one request can be emitted more than once.
    */
   public abstract Observable<ChartRequest> createDataObservable();

   /**
    * Passed to the model builder and converted into the minimum gap between notes.
    */
   public abstract int getDisplayDays();

   /**
    * Zero means no title: the header stream then emits "", and the activity title is left as it
    * is.
    */
   public abstract int getTitleResId();

   public abstract int getDefaultRangeId();

   public abstract int getTimeRangeResId();

   public abstract int getLayoutId();

   /**
    * Null when the host does not implement ChartCallbacks, and set back to null in onDetach.
    */
   public ChartCallbacks callbacks = null;

   /**
    * A BehaviorSubject replays its latest date to each new subscriber; the constructor seeds it
    * with the current time.
    */
   public final BehaviorSubject<DateTime> currentDate = BehaviorSubject.create();
   /**
    * Fed from the time-range radio group: once when onResume runs, then on each change of the
    * checked button.
    */
   public final BehaviorSubject<Period> selectedPeriod = BehaviorSubject.create();
   /**
    * Starts at TRUE so combineLatest can emit as soon as the first request arrives. Each later
    * onNext (retry button, preference change, refresh request) makes combineLatest emit the latest
    * request again, which reloads the chart.
    */
   public final BehaviorSubject<Boolean> loadingEnabled = BehaviorSubject.createDefault(Boolean.TRUE);
   /** A value asks for the chart to be loaded again */
   public final PublishSubject<Boolean> refreshRequests = PublishSubject.create();

   //views
   public View rootView;
   public TextView dateHeaderView;
   public TextView daysOfDataView;
   public RadioGroup timeRangeGroup;
   public LoadingLayout loadingLayout;
   public ImageView shareButton;
   public LLLineChartView chartView;

   public TextView notEnoughDataView;

   /**
    * Each is replaced in onResume and disposed in both onPause and onDestroyView; the null checks
    * there cover a view that was never resumed.
    */
   public Disposable dataSubscription;
   public Disposable headerSubscription;
   public Disposable dateHeaderSubscription;
   public Disposable refreshSubscription;
   /** The request of the model being built, and the one of the model on screen */
   public volatile ChartRequest requestInLoad;
   /**
    * Read and written only in updateChart. Comparing it with requestInLoad tells a new request
    * from a reload of the same one. requestInLoad is volatile because computeDisplayModel writes
    * it on the io scheduler while updateChart reads it on the main thread.
    */
   public ChartRequest shownRequest;

   /**
    * Built on the first onResume and kept afterwards; later resumes only subscribe to it again.
    */
   public Observable<GraphStateModel> dataSource = null;

   public SharedPreferences preferences = null;
   /**
    * Any change in the preferences file reloads the chart. It is kept in a field because
    * SharedPreferences holds its listeners only weakly, so a listener referenced nowhere else
    * could be collected.
    */
   public final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = (prefs, key) -> loadingEnabled.onNext(Boolean.TRUE);

   public MeasurementDataManager measurementDataManager;
   public GlucoseSettings      glucoseSettings;
   public SensorController     sensorAccess;
   public AlarmsManager        alarmState;

   public CurrentGlucoseHandler  currentGlucoseHandler;
   public Context                context;
   /**
    * Refreshed from the stored last SAS exception both in setupPreferences and at the start of
    * every computeDisplayModel.
    */
   public SasExceptionType       lastErrorCondition;

   public GlucoseChartFragment() {
      // Seeds currentDate so that subscribers always get a date, even before a host sets one.
      setCurrentDate(DateTime.now());
   }

   /**
    * Keeps the context because computeDisplayModel reads it later from the io scheduler; onDetach
    * clears it again.
    */
   @Override public final void onAttach(Context context) {
      super.onAttach(context);
      if (context instanceof ChartCallbacks) {
         this.callbacks = (ChartCallbacks) context;
      }
      this.context = context;
   }


   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      super.onCreateView(inflater, container, savedInstanceState);
      // attachToRoot is false because the fragment manager attaches the returned view itself.
      rootView = inflater.inflate(getLayoutId(), container, false);
      bindViews(rootView);
      return rootView;
   }

   @Override
   public void onDestroyView() {
      // Disposing stops pending model builds and header updates before the views they write to are
      // destroyed.
      if (dataSubscription != null) dataSubscription.dispose();
      if (headerSubscription != null) headerSubscription.dispose();
      if (dateHeaderSubscription != null) dateHeaderSubscription.dispose();
      if (refreshSubscription != null) refreshSubscription.dispose();
      super.onDestroyView();
   }

   @Override public final void onDetach() {
      super.onDetach();
      // Cleared so that emissions arriving after detach reach no host; every use checks these
      // fields for null.
      callbacks = null;
      context = null;
   }

   @Override public final void onPause() {
      super.onPause();
      // Loading stops while the fragment is paused, and onResume subscribes again from scratch.
      // The preference listener is unregistered here to match its registration in onResume.
      if (dataSubscription != null) dataSubscription.dispose();
      if (headerSubscription != null) headerSubscription.dispose();
      if (dateHeaderSubscription != null) dateHeaderSubscription.dispose();
      if (refreshSubscription != null) refreshSubscription.dispose();
      if (preferences != null) {
         preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener);
      }
   }


   @Override public void onResume() {
      super.onResume();
      ChartRenderer.render(context, chartView, null);
      if (loadingLayout != null) {
         // A retry pushes TRUE into loadingEnabled, which makes combineLatest emit the latest
         // request again and start a new build.
         loadingLayout.setRetryAction(view -> loadingEnabled.onNext(Boolean.TRUE));
      }
      Logger2.debug("init the observables");

      // combineLatest emits only after both sources have emitted, then on each emission of either
      // one. The enabled value is dropped, so any loadingEnabled emission repeats the latest
      // request: request R1 followed by onNext(TRUE) yields R1 twice.
      Observable<ChartRequest> input = Observable.combineLatest(loadingEnabled, createDataObservable(), (enabled, request) -> request);
      Scheduler ioScheduler = Schedulers.io();
      // Subscription starts on the io scheduler, so upstream request work runs there; emissions
      // then move to the main thread for the UI steps that follow.
      Observable<ChartRequest> scheduledInput = input.subscribeOn(ioScheduler)
                                    .observeOn(AndroidSchedulers.mainThread());

      // Built only once; createDataObservable's result from the first onResume stays inside this
      // chain.
      if (dataSource == null) {
         io.reactivex.functions.Consumer<ChartRequest> before = request -> {
            // Runs on the main thread before the build and shows the loading state only while
            // loadingEnabled holds TRUE.
            if (Boolean.TRUE.equals(loadingEnabled.getValue())) setLoadingState(LoadingLayout.State.LOADING);
         };
         Observable<ChartRequest> tapped = scheduledInput.doOnNext(before);
         io.reactivex.functions.Consumer<ChartRequest> mapper = request -> Logger2.debug("Chart request %s", request);
         // Switches back to the io scheduler so the model build below runs off the main thread.
         Observable<ChartRequest> mapped = tapped.doOnNext(mapper).observeOn(ioScheduler);
         DispatchAdapter modelBuilder = new DispatchAdapter(9, this);
         // The adapter's result is cast to GraphStateModel, and delivery returns to the main
         // thread, where the chart views may be touched.
         dataSource = mapped.map(request -> (GraphStateModel) modelBuilder.apply(request)).observeOn(AndroidSchedulers.mainThread());
      } else {
         Logger2.debug("Datasource already setup");
      }
      Observable<GraphStateModel> source = dataSource;
      // The observer hands each built model to onModel and any error to onModelError; completion
      // does nothing.
      SwitchingCallback onModel = new SwitchingCallback(8, this);
      DispatchAdapter onModelError = new DispatchAdapter(3, this);
      LambdaObserver<GraphStateModel> dataObserver = new LambdaObserver<>(onModel, onModelError, Functions.EMPTY_ACTION, Functions.emptyConsumer());
      // The LambdaObserver is itself the Disposable, which is why it is stored directly as
      // dataSubscription.
      source.subscribe(dataObserver);
      dataSubscription = dataObserver;
      // A refresh request loads the chart again
      refreshSubscription = refreshRequests.filter(Boolean::booleanValue).subscribe(refresh -> loadingEnabled.onNext(Boolean.TRUE));

      // The title of the chart, shown as the screen's title
      io.reactivex.functions.Function<ChartRequest, String> headerMapper = request -> getTitleResId() == 0 ? "" : getString(getTitleResId());
      // This is a separate subscription to scheduledInput, so combineLatest, and through it the
      // request observable, is subscribed once for this header and once more for the date header.
      Observable<String> header = scheduledInput.map(headerMapper);
      io.reactivex.functions.Consumer<String> headerUpdater = title -> {
         // An empty title, which comes from title id 0, is skipped; the activity check covers
         // emissions that arrive while the fragment has no activity.
         if (!title.isEmpty() && getActivity() != null) getActivity().setTitle(title);
      };
      io.reactivex.functions.Consumer<Throwable> headerError = error -> Logger2.error(error, "Error updating chart header");
      // Header errors are only logged, so a failing title does not end the app.
      LambdaObserver<String> headerObserver = new LambdaObserver<>(headerUpdater, headerError, Functions.EMPTY_ACTION, Functions.emptyConsumer());
      header.subscribe(headerObserver);
      headerSubscription = headerObserver;

      if (dateHeaderView != null) {
         dateHeaderView.setTypeface(Typeface.DEFAULT_BOLD);
         // getDimension returns pixels, so the size is set with COMPLEX_UNIT_PX to avoid scaling
         // it a second time.
         dateHeaderView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                 getResources().getDimension(R.dimen.text_size_report_header));

         // Updates the date header text
         io.reactivex.functions.Function<ChartRequest, String> headerTextMapper =
                 request -> DateFormatter.format(rootView.getContext(), request.getTime().toLocalDate(), android.text.format.DateUtils.FORMAT_SHOW_DATE | android.text.format.DateUtils.FORMAT_SHOW_YEAR);
         // Formats the request's date as a local date that shows both the date and the year.
         Observable<String> headerText = scheduledInput.map(headerTextMapper);
         TextView headerView = dateHeaderView;
         io.reactivex.functions.Consumer<String> setText = headerView::setText;
         // RxJava's placeholder error consumer: an error here is passed on to the global RxJava
         // error handler.
         io.reactivex.functions.Consumer<Throwable> next = Functions.ON_ERROR_MISSING;
         LambdaObserver<String> headerTextObserver = new LambdaObserver<>(setText, next, Functions.EMPTY_ACTION, Functions.emptyConsumer());
         headerText.subscribe(headerTextObserver);
         dateHeaderSubscription = headerTextObserver;
      }

      if (timeRangeGroup != null) {
         // Each change of the checked button publishes the matching period.
         timeRangeGroup.setOnCheckedChangeListener((group, checkedId) -> selectedPeriod.onNext(periodForRadioId(checkedId)));
         // Publishes the period of the button checked now, so selectedPeriod has a value before
         // the user touches the group; with nothing checked this gives ONE_DAY.
         selectedPeriod.onNext(periodForRadioId(timeRangeGroup.getCheckedRadioButtonId()));
      }

      // setupPreferences opens the preferences only once and reuses them afterwards; registering
      // here matches the unregister in onPause.
      setupPreferences();
      preferences.registerOnSharedPreferenceChangeListener(preferenceListener);
   }

   /**
    * findViewById returns null for ids missing from the subclass layout, which is why every view
    * field is null-checked where it is used.
    */
   public final void bindViews(View rootView) {
      chartView = (LLLineChartView)rootView.findViewById(R.id.glucose_line_chart);
      ImageButton previousButton = (ImageButton) rootView.findViewById(R.id.exit_button);
      ImageButton nextButton = (ImageButton) rootView.findViewById(R.id.forward_button);
      rootView.findViewById(R.id.dateBar);
      dateHeaderView = (TextView) rootView.findViewById(R.id.date_header);
      timeRangeGroup = (RadioGroup) rootView.findViewById(R.id.time_group);
      daysOfDataView = (TextView) rootView.findViewById(R.id.days_of_data);
      loadingLayout = (LoadingLayout) rootView.findViewById(R.id.chartLoadingView);
      shareButton = (ImageView) rootView.findViewById(R.id.share);

      LinearLayout barLayout = (LinearLayout) rootView.findViewById(R.id.stats_time_bar);
      rootView.findViewById(R.id.stats_share_and_info_bar);
      notEnoughDataView = (TextView) rootView.findViewById(R.id.not_enough_data);

      ImageView info = (ImageView) rootView.findViewById(R.id.info);
      if (info != null) {
         // The info icon opens a plain dialog with the chart explanation and an OK button that
         // only dismisses it.
         info.setOnClickListener(view -> new android.app.AlertDialog.Builder(view.getContext())
                 .setMessage(R.string.chartInfo).setPositiveButton(R.string.ok, null).show());
      }

      // Opening the preferences here lets them exist before onResume, which calls setupPreferences
      // again and reuses them.
      setupPreferences();
   }

   // Builds the chart display model and decides whether the most recent reading may be shown
   public final GraphStateModel computeDisplayModel(ChartRequest chartRequest) {
      // Recorded before any work so that updateChart can tell whether the model it shows belongs
      // to a new request.
      requestInLoad = chartRequest;
      // The stored last SAS exception record; its error condition is one input in deciding whether
      // fresh data may be shown.
      SasExceptionType.Record exceptionInfo = TokenProvider.getLastSasException(this.context);
      lastErrorCondition = exceptionInfo.errorCondition;
      Logger2.info(
              "Last SaS Exception was" + exceptionInfo + "and last error condition was " +
                      lastErrorCondition);

      // May be null, in which case no alarm is counted and alarmType stays "No alarm".
      SensorStatus sensorStatus = alarmState.getSensorStatus();
      boolean streamingHasFreshData = false;
      boolean hasAlarm = false;
      boolean bluetoothConnectDisabled = false;

      String alarmType = "No alarm";
      if (sensorStatus != null) {
         // Alarm availability counts against fresh data only while streaming is active.
         if (App.streamingActive) {
            AlarmsAvailability availability = sensorStatus.alarmsAvailability;
            // Three availability values count as an alarm: Bluetooth disabled, signal loss lasting
            // too long, and missing Bluetooth connect permission; the last also sets
            // bluetoothConnectDisabled.
            hasAlarm = (availability == AlarmsAvailability.BLUETOOTH_IS_DISABLED
                    || availability == AlarmsAvailability.SIGNAL_LOSS_DURATION_IS_TOO_LONG
                    || availability == AlarmsAvailability.BLUETOOTH_CONNECT_IS_DISABLED);
            if (availability == AlarmsAvailability.BLUETOOTH_CONNECT_IS_DISABLED) {
               Logger2.debug(
                       "Don't show most recent because we don't have bluetooth connect permission");
               bluetoothConnectDisabled = true;
            }
         }

         // Taken outside the streaming check, so the log shows the availability even when
         // streaming is off.
         alarmType = sensorStatus.alarmsAvailability.toString();

         if (sensorStatus.alarmsAvailability == AlarmsAvailability.SIGNAL_LOSS_DURATION_IS_TOO_LONG) {
            Logger2.debug("user_property_signal_state = off sent to firebase analytics");
            // Records the signal state as off when the signal has been lost for too long, whether
            // or not streaming is active.
            analytics.setUserProperty("signal_state", "off");
         }
      }

      // Data counts as fresh only with no SAS error, no blocking alarm and no missing connect
      // permission: an active stream with SIGNAL_LOSS_DURATION_IS_TOO_LONG gives false.
      if (lastErrorCondition != SasExceptionType.NONE || hasAlarm || bluetoothConnectDisabled) {
         streamingHasFreshData = false;
      } else {
         streamingHasFreshData = true;
      }
      Logger2.debug("-------- DisplayLast %s [%s, %s, %s] Loading model -> %s",
              streamingHasFreshData, lastErrorCondition.toString(), alarmType,
              bluetoothConnectDisabled, chartRequest.getTime().toString());

      // showMostRecentReading stays true unless the Streaming flag is on or a SAS error exists;
      // then it follows the freshness result. With the flag off and no error it is true even
      // during an alarm, while with the flag off and an error it is false.
      boolean showMostRecentReading = true;
      if (App.featureFlags.isEnabled(FeatureFlag.Streaming) || lastErrorCondition != SasExceptionType.NONE) {
         showMostRecentReading = streamingHasFreshData;
      }

      int displayDays = getDisplayDays();
      DateTime dateTime = chartRequest.getTime();
      // Threshold settings are read as floats and widened to double for the model builder.
      double hiThreshold = (double) glucoseSettings.highThreshold.get().floatValue();
      double loThreshold = (double) glucoseSettings.lowThreshold.get().floatValue();

      // The alarm engine keeps the presented alarms in its state: while a high (low) alarm is
      // presented, its level (mg/dL, rounded) is passed to the graph.
      AlarmsStateEntity highStatus = AlarmsManager.alarmsState;
      Integer highOffset = null;
      if (highStatus != null && highStatus.isHighAlarmPresented && highStatus.isHighEpisodeOngoing) {
         highOffset = Math.round(AlarmsManager.settings.highThreshold());
      }

      AlarmsStateEntity lowStatus = AlarmsManager.alarmsState;
      Integer lowOffset = null;
      // This is the same test as above, for the low alarm.
      if (lowStatus != null && lowStatus.isLowAlarmPresented && lowStatus.isLowEpisodeOngoing) {
         lowOffset = Math.round(AlarmsManager.settings.lowThreshold());
      }

      GlucoseUnit glucoseUnit = glucoseSettings.getUnit();
      // The number of display days is turned into the minimum time gap between notes.
      Duration minNotesGap = DurationUtils.toDuration(displayDays);
      MeasurementDataManager currentGlucoseSource = this.measurementDataManager;
      SensorController sensorAccess = this.sensorAccess;
      // The builder receives the negation of showMostRecentReading together with the thresholds,
      // active alarm levels, unit and data sources.
      GraphXYModel graphData = GlucoseGraphModel.Companion.buildModel(displayDays, dateTime, hiThreshold, loThreshold, highOffset, lowOffset, glucoseUnit, minNotesGap, currentGlucoseSource, !showMostRecentReading, sensorAccess);
      // With no model, a state with neither view model nor reading is returned; updateChart then
      // clears the chart and shows the not-enough-data view.
      if (graphData == null) {
         return new GraphStateModel(null, null);
      } else {

         // The scan-to-backfill prompt state is worked out only while streaming is active.
         if (App.streamingActive) {
            Context context = this.context;
            SensorController sensorController;
            if (context != null && (sensorController = this.sensorAccess) != null) {
               // Decide whether the scan-to-backfill prompt should be shown for gaps in the data
               Logger2.info("Checking whether we should display scan to backfill bottomsheet");
               Sensor<DateTime> sensor = sensorController.getCurrentSensor();
               // Every break checkGaps skips the rest of the gap search but still reaches the
               // summary below, which decides whether the prompt is visible.
               checkGaps: {
                  // With no active sensor the stored prompt state is cleared.
                  if (sensor == null) {
                     Logger2.info("No active sensor. Clearing scan to backfill preferences.");
                     ScanToBackfillPrompt.clearPreferences(context);
                  } else {
                     String storedSerial = TokenProvider.getScanToBackfillPromptedSensor(context);
                     // A serial number that differs from the stored one means a new sensor, so the
                     // stored state is cleared and the prompt may appear again.
                     if (!Objects.equals(sensor.getSerialNumber(), storedSerial)) {
                        Logger2.debug(StringUtils.builder("Sensor serial number does not match (").append(sensor.getSerialNumber())
                                .append(" != ").append(storedSerial).append(')').toString());
                        Logger2.debug("We must have a new sensor activation. Allow the prompt to be shown again by clearing preferences.");
                        ScanToBackfillPrompt.clearPreferences(context);
                     }
                     // Read again because the clearing above may have removed it.
                     String promptedSerial = TokenProvider.getScanToBackfillPromptedSensor(context);
                     SharedPreferences startPreferences = PreferenceEditors.getPreferences(context, false);
                     long gapStart;
                     // -1 marks a time that was never stored; 0 marks one that has expired, as the
                     // summary log shows.
                     if (startPreferences != null) {
                        gapStart = startPreferences.getLong("scan_to_backfill_prompted_for_gap_start", -1L);
                     } else {
                        gapStart = -1L;
                     }
                     SharedPreferences endPreferences = PreferenceEditors.getPreferences(context, false);
                     long gapEnd;
                     if (endPreferences != null) {
                        gapEnd = endPreferences.getLong("scan_to_backfill_prompted_for_gap_end", -1L);
                     } else {
                        gapEnd = -1L;
                     }
                     // When a prompt was already given for this sensor, a live reading newer than
                     // the stored gap end, or else newer than the gap start, marks the gap as
                     // expired by saving 0. With gap end 10:00 and a reading at 10:05, 0 is saved
                     // and the search stops.
                     if (promptedSerial != null) {
                        RealTimeGlucose<DateTime> latestReading = sensorController.getLatestRealTimeGlucoseReading(sensor);
                        if (latestReading != null) {
                           AbstractInstant latestTimestamp = (DateTime) latestReading.getTimestampUTC();
                           if (latestTimestamp != null) {
                              if (gapEnd != -1L && latestTimestamp.isAfter(gapEnd)) {
                                 ScanToBackfillPrompt.saveGapEnd(0L, context);
                                 break checkGaps;
                              }
                              if (gapStart != -1L && latestTimestamp.isAfter(gapStart)) {
                                 ScanToBackfillPrompt.saveGapEnd(0L, context);
                                 break checkGaps;
                              }
                           }
                        }
                     }
                     // Nothing stored yet means this run may choose a gap and store it.
                     boolean noPromptedSensor = promptedSerial == null;
                     long now = new Date().getTime();
                     // Gaps are only looked for in the last 8 hours
                     long windowStart = now - 28800000;
                     Sensor<DateTime> activeSensor = sensorController.getCurrentSensor();
                     Date warmupEndTime;
                     long warmupEnd;
                     // Without a sensor or a warmup end, the window start stands in.
                     if (activeSensor != null && (warmupEndTime = activeSensor.getWarmupEndTime()) != null) {
                        warmupEnd = warmupEndTime.getTime();
                     } else {
                        warmupEnd = windowStart;
                     }
                     // Without a latest reading or its timestamp, the window start stands in here
                     // as well.
                     RealTimeGlucose<DateTime> latestActiveReading = sensorController.getLatestRealTimeGlucoseReading(activeSensor);
                     BaseDateTime latestActiveTimestamp;
                     long latestMillis;
                     if (latestActiveReading != null
                             && (latestActiveTimestamp = (DateTime) latestActiveReading.getTimestampUTC()) != null) {
                        latestMillis = latestActiveTimestamp.getMillis();
                     } else {
                        latestMillis = windowStart;
                     }
                     // The search starts at the latest of the three times: with now 20:00, window
                     // start 12:00, warmup end 09:00 and latest reading 15:30, startTime is 15:30.
                     long startTime = Math.max(windowStart, Math.max(warmupEnd, latestMillis));
                     Logger2.debug(StringUtils.builder("startTime = ").append(ScanToBackfillPrompt.dateFormatter.formatMillis(startTime)).toString());
                     // Each segment is a list of chart points; first and last throw on an empty
                     // segment.
                     Iterable segments = graphData.getSegments();
                     // Uses the collection size as the capacity, or 10 when the segments are not a
                     // Collection.
                     int capacity = CollectionsKt.collectionSizeOrDefault(segments, 10);
                     ArrayList segmentBounds = new ArrayList<>(capacity);
                     for (List segment : (Iterable<List>) segments) {
                        Object segmentFirst = CollectionsKt.first(segment);
                        Object segmentLast = CollectionsKt.last(segment);
                        // Only the first and last point of each segment are kept; the gaps lie
                        // between them.
                        segmentBounds.add(new Pair(segmentFirst, segmentLast));
                     }
                     List gaps;
                     // Each gap is a Triple of duration in ms, start in ms or null, and end in ms
                     // or null, where a null end means the gap is still open. With no segments
                     // there is one open gap from startTime to now.
                     if (segmentBounds.isEmpty()) {
                        Logger2.debug("No valid historic data segments ending after the start time.");
                        long gapDuration = now - startTime;
                        // The start is startTime only when nothing was stored yet; otherwise it is
                        // the later of warmup end and latest reading.
                        long gapStartTime = noPromptedSensor ? startTime : Math.max(warmupEnd, latestMillis);
                        Long boxedDuration = gapDuration;
                        Long boxedStart = gapStartTime;
                        gaps = CollectionsKt.listOf(new Triple<>(boxedDuration, boxedStart, null));
                     } else {
                        ArrayList dataGaps = new ArrayList<>();
                        gaps = dataGaps;
                        Pair firstBounds = (Pair) CollectionsKt.first(segmentBounds);
                        long firstSegmentStart = ((ChartPoint) firstBounds.getFirst()).getReading().getTimestampUTC().getMillis();
                        Logger2.debug(StringUtils.builder("firstSegmentStart = ").append(ScanToBackfillPrompt.dateFormatter.formatMillis(firstSegmentStart)).toString());
                        // The leading gap runs from startTime to the start of the first segment;
                        // it is negative when that segment starts before startTime, so it cannot
                        // pass the 2-hour test.
                        Long firstGapDuration = firstSegmentStart - startTime;
                        // The start of the leading gap is recorded only when no prompt was stored
                        // yet.
                        Long knownGapStart = noPromptedSensor ? Long.valueOf(startTime) : null;
                        Long firstGapEnd = firstSegmentStart;
                        dataGaps.add(new Triple(firstGapDuration, knownGapStart, firstGapEnd));
                        // Seeded with the end of the first segment, since the loop below handles
                        // segments from index 1 on.
                        long previousSegmentEnd = ((ChartPoint) firstBounds.getSecond()).getReading().getTimestampUTC().getMillis();
                        int index = 0;
                        for (Object item : segmentBounds) {
                           Pair bounds = (Pair) item;
                           ChartPoint segmentStart = (ChartPoint) bounds.getFirst();
                           ChartPoint segmentEnd = (ChartPoint) bounds.getSecond();
                           // Each later segment adds the gap from max(startTime, previous end) to
                           // its own start: previous end 14:00, startTime 15:30 and next start
                           // 18:00 give a gap of 2.5 hours, or 9,000,000 ms.
                           if (index >= 1) {
                              long segmentStartMillis = segmentStart.getReading().getTimestampUTC().getMillis();
                              long gapStartMillis = Math.max(startTime, previousSegmentEnd);
                              Long gapDuration = segmentStartMillis - gapStartMillis;
                              Long boxedGapStart = gapStartMillis;
                              Long boxedGapEnd = segmentStartMillis;
                              dataGaps.add(new Triple(gapDuration, boxedGapStart, boxedGapEnd));
                              previousSegmentEnd = segmentEnd.getReading().getTimestampUTC().getMillis();
                           }
                           index++;
                        }
                        // The trailing gap from the last segment end, or from startTime if later,
                        // up to now stays open, with a null end.
                        long lastGapStart = Math.max(startTime, previousSegmentEnd);
                        Long lastGapDuration = now - lastGapStart;
                        Long boxedLastGapStart = lastGapStart;
                        dataGaps.add(new Triple(lastGapDuration, boxedLastGapStart, null));
                        Logger2.debug("LOGGING ALL DATA GAPS:");
                        for (Triple gap : (ArrayList<Triple>) dataGaps) {
                           ScanToBackfillPrompt.logGap(gap);
                        }
                     }
                     // Only when no prompt was stored yet is a gap chosen and saved.
                     if (promptedSerial == null) {
                        try {
                           // First gap of at least 2 hours
                           Iterator iterator = gaps.iterator();
                           Object candidate;
                           boolean bigEnough;
                           // Looks for the first gap of at least 7,200,000 ms; when none exists,
                           // the NoSuchElementException thrown here is caught below and only
                           // logged.
                           do {
                              if (!iterator.hasNext()) {
                                 throw new NoSuchElementException("Collection contains no element matching the predicate.");
                              }
                              candidate = iterator.next();
                              bigEnough = ((Number) ((Triple) candidate).getFirst()).longValue() >= 7200000;
                           } while (!bigEnough);
                           Triple gap = (Triple) candidate;
                           Logger2.debug("Logging first big enough data gap:");
                           ScanToBackfillPrompt.logGap(gap);
                           // sensor cannot be null here, because the null case took the other
                           // branch above.
                           String serialNumber = sensor.getSerialNumber();
                           SharedPreferences.Editor editor = PreferenceEditors.getEditor(context, false);
                           if (editor != null) {
                              // Storing the serial number marks this sensor as prompted, which
                              // later runs see as promptedSerial.
                              editor.putString("scan_to_backfill_prompted_for_sensor", serialNumber);
                              editor.apply();
                           }
                           // A null start or end is stored as -1, the marker for an unknown time.
                           Long promptGapStart = (Long) gap.getSecond();
                           long promptGapStartValue;
                           if (promptGapStart != null) {
                              promptGapStartValue = promptGapStart;
                           } else {
                              promptGapStartValue = -1L;
                           }
                           SharedPreferences.Editor startEditor = PreferenceEditors.getEditor(context, false);
                           if (startEditor != null) {
                              startEditor.putLong("scan_to_backfill_prompted_for_gap_start", promptGapStartValue);
                              startEditor.apply();
                           }
                           Long promptGapEnd = (Long) gap.getThird();
                           long promptGapEndValue;
                           if (promptGapEnd != null) {
                              promptGapEndValue = promptGapEnd;
                           } else {
                              promptGapEndValue = -1L;
                           }
                           ScanToBackfillPrompt.saveGapEnd(promptGapEndValue, context);
                        } catch (NoSuchElementException e) {
                           Logger2.info("No valid gap found in data gaps.");
                        }
                     } else if (gapEnd == -1L) {
                        Logger2.info("End of the gap is unknown");
                        if (gapStart != -1L) {
                           // Starting one second after the gap start keeps a reading at exactly
                           // the gap start out of the search.
                           long justAfterGapStart = gapStart + 1000;
                           DateTime afterGapStart = new DateTime(justAfterGapStart);
                           DateTimeZone zone = DateTimeZone.UTC;
                           DateTime from = afterGapStart.withZone(zone);
                           Date nowDate = new Date();
                           // Asks for historic readings from just after the gap start until now,
                           // in UTC, limited to the selected results.
                           List<HistoricGlucose<DateTime>> historicReadings = sensorController.getHistoricReadings(from, new DateTime(nowDate).withZone(zone),
                                   TimestampType.UTC, ResultFilter.ONLY_SELECTED);
                           HistoricGlucose glucose;
                           if (historicReadings != null && (glucose = CollectionsKt.firstOrNull(historicReadings)) != null) {
                              try {
                                 ((DateTime) glucose.getTimestampUTC()).getMillis();
                                 // The first historic reading after the gap start becomes the
                                 // stored gap end.
                                 ScanToBackfillPrompt.saveGapEnd(((DateTime) glucose.getTimestampUTC()).getMillis(), context);
                                 Logger2.info("Start of the gap was already known");
                                 DateFormatter formatter = ScanToBackfillPrompt.dateFormatter;
                                 long historicMillis = ((DateTime) glucose.getTimestampUTC()).getMillis();
                                 Logger2.info("Found historic reading for end of the gap: " + formatter.formatDate(new Date(historicMillis)));
                              } catch (AssertionError e) {
                                 StringBuilder builder = StringUtils.builder("historicGlucose: ");
                                 DateFormatter formatter = ScanToBackfillPrompt.dateFormatter;
                                 Logger2.warn(builder.append(formatter.formatMillis(((DateTime) glucose.getTimestampUTC()).getMillis()))
                                         .append(", justAfterGapStart: ").append(formatter.formatMillis(justAfterGapStart)).toString());
                              }
                           } else {
                              // Without historic readings, the end of the first gap, which is the
                              // start of the first chart segment, is used if it lies after the
                              // stored gap start: gap start 13:00 and first segment at 16:00 save
                              // 16:00, while a segment at 12:00 is ignored. A null end saves
                              // nothing.
                              Number chartStart = (Long) ((Triple) CollectionsKt.first(gaps)).getThird();
                              if (chartStart != null) {
                                 long chartStartMillis = chartStart.longValue();
                                 if (gapStart >= chartStartMillis) {
                                    Logger2.info(StringUtils.builder("Ignoring historic older than the gap start: ")
                                            .append(ScanToBackfillPrompt.dateFormatter.formatDate(new Date(chartStartMillis))).toString());
                                 } else {
                                    ScanToBackfillPrompt.saveGapEnd(chartStartMillis, context);
                                    Logger2.info("Using beginning of chart as the end of the gap: "
                                            + ScanToBackfillPrompt.dateFormatter.formatDate(new Date(chartStartMillis)));
                                 }
                              }
                           }
                        }
                     }
                  }
               }
               // Re-reads the stored prompt state after all updates to decide whether the prompt
               // is visible.
               String promptedSensor = TokenProvider.getScanToBackfillPromptedSensor(context);
               SharedPreferences startPreferences = PreferenceEditors.getPreferences(context, false);
               long promptGapStart;
               if (startPreferences != null) {
                  promptGapStart = startPreferences.getLong("scan_to_backfill_prompted_for_gap_start", -1L);
               } else {
                  promptGapStart = -1L;
               }
               SharedPreferences endPreferences = PreferenceEditors.getPreferences(context, false);
               long promptGapEnd;
               if (endPreferences != null) {
                  promptGapEnd = endPreferences.getLong("scan_to_backfill_prompted_for_gap_end", -1L);
               } else {
                  promptGapEnd = -1L;
               }
               StringBuilder builder = StringUtils.builder("Sensor: ").append(promptedSensor == null ? "NONE" : promptedSensor).append(" gapStart: ");
               String gapEndText = "NOT SET ";
               // In the log, 0 shows as EXPIRED, -1 as NOT SET, and any other value as a date.
               StringBuilder gapStartBuilder = builder.append(promptGapStart == 0L ? "EXPIRED "
                       : promptGapStart == -1L ? "NOT SET " : ScanToBackfillPrompt.dateFormatter.formatDate(new Date(promptGapStart))).append("gapEnd: ");
               if (promptGapEnd == 0L) {
                  gapEndText = "EXPIRED ";
               } else if (promptGapEnd != -1L) {
                  gapEndText = ScanToBackfillPrompt.dateFormatter.formatDate(new Date(promptGapEnd));
               }
               String summary = gapStartBuilder.append(gapEndText).toString();
               // With no prompted sensor there is no gap worth a prompt, so it is hidden.
               if (promptedSensor == null) {
                  Logger2.info((summary + "-> No big enough gaps. No prompt required."));
                  ScanToBackfillPrompt.setPromptVisible(context, false);
               } else {
                  // A stored 0 (expired) gives now minus 0, which is far past 8 hours, so the
                  // prompt is hidden; -1 is excluded by the check below and shows the prompt.
                  long sinceGapEnd = new Date().getTime() - promptGapEnd;
                  // 8 hours
                  if (promptGapEnd != -1L && sinceGapEnd >= 28800000) {
                     Logger2.debug((summary + " -> Prompt has expired. End of gap was at least 8 hours ago."));
                     ScanToBackfillPrompt.setPromptVisible(context, false);
                  } else {
                     Logger2.info((summary + "-> Show the prompt."));
                     ScanToBackfillPrompt.setPromptVisible(context, true);
                  }
               }
               // This event is sent every time this branch runs, whether or not the prompt was
               // made visible.
               // createEvent gives null while analytics are off
               AnalyticsEvent event = analytics.createEvent("viewed_prompt");
               if (event != null) {
                  event.putParam("prompt_name", "scan_to_backfill");
                  event.putParam("ui_location", "bottom_sheet");
                  event.send();
               }
            } else {
               // Logs which of context or sensorAccess was null; the prompt state is left
               // unchanged.
               Logger2.warn(StringUtils.builder("Unexpected null pointer context ").append(this.context == null).append(", or sas ")
                       .append(this.sensorAccess == null).toString());
            }
         }
         Context hostContext = getContext();
         // Builds the view model from the graph data using the host context; the newest reading is
         // returned with it only when it may be shown.
         GraphViewModel displayModel = ChartRenderer.Builder.build(hostContext, graphData);
         ChartPoint lastDisplayPoint = CollectionsKt.lastOrNull(graphData.getReadings());

         if (lastDisplayPoint == null) {
            Logger2.info("lastDisplayModel was null skipping ahead");
         } else if (showMostRecentReading) {
            SensorGlucose<DateTime> reading = lastDisplayPoint.getReading();
            return (new GraphStateModel(displayModel, reading));
         } else {
            Logger2.info(StringUtils.builder("SAS error condition ").append(lastErrorCondition).append(" or alarm ").append(alarmType).append(" prevents display")
                    .toString());
         }

         Context displayContext = this.context;
         // Reached when there is no last point or the newest reading may not be shown. The view
         // model is built again with the stored context, and the state is returned without a
         // selected reading.
         displayModel = ChartRenderer.Builder.build(displayContext, graphData);
         lastDisplayPoint = CollectionsKt.lastOrNull(graphData.getReadings());
         if (lastDisplayPoint != null) {
            if (showMostRecentReading) {
               SensorGlucose<DateTime> reading = lastDisplayPoint.getReading();
               return (new GraphStateModel(displayModel, reading));
            }
            Logger2.info(StringUtils.builder("SAS error condition ").append(lastErrorCondition).append(" or alarm ").append(alarmType).append(" prevents display")
                    .toString());
         }
         return (new GraphStateModel(displayModel, null));
      }
   }

   /**
    * Any state other than NORMAL hides the days-of-data view. Share is enabled, and the
    * not-enough-data view is shown, only in NORMAL.
    */
   public final void setLoadingState(LoadingLayout.State state) {
      if (loadingLayout != null) {
         loadingLayout.setState(state);
      }
      if (daysOfDataView != null && state != LoadingLayout.State.NORMAL) {
         daysOfDataView.setVisibility(View.GONE);
      }
      if (shareButton != null) {
         shareButton.setEnabled(state == LoadingLayout.State.NORMAL);
      }
      if (notEnoughDataView != null) {
         notEnoughDataView.setVisibility(state == LoadingLayout.State.NORMAL ? View.VISIBLE : View.GONE);
      }
   }

   public final void setCurrentDate(DateTime currentDate) {
      // Logged before the null check, so a null date also appears in the log.
      Logger2.debug("Setting currentDate to %s", currentDate);
      // The subject takes no null: a missing date leaves the chart where it is
      if (currentDate != null) {
         this.currentDate.onNext(currentDate);
      }
   }

   /**
    * Show the model that was passed in
    */
   public void showModel(GraphStateModel graphStateModel) {
      // Separate from updateChart so that a subclass can change how a model is shown and still
      // reuse updateChart.
      updateChart(graphStateModel);
   }
   /**
    * A view model draws the chart and notifies the host; without one, the chart is cleared and the
    * not-enough-data view is shown.
    */
   public void updateChart(GraphStateModel graphStateModel) {
      GraphViewModel chartData = graphStateModel.getViewModel();
      if (chartData != null) {
         Logger2.info("Updating chart with %d days of data", graphStateModel.getDaysOfData());

         if (context != null) {
            // After onDetach the context is null, and rendering is skipped with a log entry.
            ChartRenderer.render(context, chartView, chartData);
         } else {
            Logger2.info("context was null in LLGlucoseChartFragment");
         }
         Chart chart = chartView;
         if (chart != null) {
            // The listener is set again on each update so that taps reach onValueSelected.
            chart.setOnChartValueSelectedListener(this);
         } else {
            Logger2.info("glucoseChart was null in LLGlucoseChartFragment");
         }
         if (notEnoughDataView != null) {
            notEnoughDataView.setVisibility(View.GONE);
         }
         // The current-glucose panel is updated only when the model's selected reading is the
         // current reading, with both record number and UTC timestamp equal: record 120 at 10:00
         // in both matches, while record 120 against 121 does not.
         if (currentGlucoseHandler != null && graphStateModel.getDaysOfData() >= 0) {
            CurrentGlucose newGlucose = measurementDataManager.currentGlucose();
            if (newGlucose != null) {
               SensorGlucose selectedReading = graphStateModel.getSelectedReading();
               if (selectedReading != null
                      && selectedReading.getRecordNumber() == newGlucose.getRecordNumber()
                       && Objects.equals(selectedReading.getTimestampUTC(), newGlucose.getTimestampUTC())) {
                  Logger2.debug("Update viewed current because it is highlighted in a chart");
                  currentGlucoseHandler.update(context, newGlucose);
               }
            }
         }

         // The host hears of data loaded for a new request, not of a reload of the same one
         boolean newRequest = requestInLoad != null && !requestInLoad.equals(shownRequest);
         // Updated before the check below, so a second model for the same request does not notify
         // the host again.
         shownRequest = requestInLoad;
         if (callbacks != null && newRequest) {
            callbacks.onChartDataLoaded(new ChartDataUpdate(chartData.getModel()));
         }

         if (chartView != null) {
            chartView.invalidate();
            // Chart x values are seconds after BASE_SECONDS; adding the base and multiplying by
            // 1000 gives ms for DateTime, so an x of 3600 logs one hour after the base.
            Logger2.debug("-- Chart xAxis %s to %s", new DateTime((GraphViewModel.BASE_SECONDS + (long) chartView.getXChartMin()) * 1000L).toString(), new DateTime((GraphViewModel.BASE_SECONDS + (long) chartView.getXChartMax()) * 1000L).toString());
         }

      } else {
         // No chart data: clear the chart
         if (chartView != null) {
            // A null view model empties the chart.
            chartView.setViewModel(null);
         }
         if (notEnoughDataView != null) {
            notEnoughDataView.setVisibility(View.VISIBLE);
         }
      }
   }

   /**
    * Opens the package-named private preferences file only once and reuses it afterwards; with a
    * null context it stays null. The last SAS error condition is refreshed on every call.
    */
   public final void setupPreferences() {
      if (preferences == null) {
         preferences = context == null ? null : context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
      }
      lastErrorCondition = TokenProvider.getLastSasException(context).errorCondition;
   }

   @Override
   public final void onValueSelected(Entry selectedEntry, Highlight highlight) {
      // Calls with no entry or no highlight are ignored.
      if (selectedEntry == null || highlight == null) {
         return;
      }

      Logger2.info("Entry Selected: %f, %f", selectedEntry.getX(), selectedEntry.getY());

      // The entry's data decides the action: a reading point, a note cluster or a single note
      // marker; any other data is ignored.
      Object data = selectedEntry.data;
      if (data instanceof ChartPoint) {

         // requireActivity throws IllegalStateException when the fragment has no activity.
         final NoteBalloonFrame balloonFrame = (NoteBalloonFrame) this.requireActivity().findViewById(
               R.id.note_balloon_frame);
         if (balloonFrame != null) {
            // Clears any open note balloon, since a reading was tapped instead.
            balloonFrame.setReferenceView(null);
         }

         ChartPoint selectedPoint = (ChartPoint) selectedEntry.data;
         // Only highlighted or selectable points reach the host.
         if (selectedPoint.getHighlighted() || selectedPoint.getSelectable()) {
            if (callbacks != null) {
               callbacks.onReadingSelected(selectedPoint.getReading());
            }
         }

      } else if (data instanceof NoteGroup) {

         final NoteGroup noteCluster = (NoteGroup) data;
         // Empty clusters are ignored, and nothing is done when no host is attached.
         if (!noteCluster.getNotes().isEmpty()) {
            if (callbacks != null) {
               final NoteClusterSelection clusterSelection = new NoteClusterSelection(noteCluster, highlight, chartView, context);
               // Each note resolves its current glucose through sensorAccess before the cluster is
               // handed to the host.
               for (NoteEntity note : clusterSelection.getCluster().getNotes()) {
                  note.resolveCurrentGlucose(sensorAccess);
               }

               callbacks.onNoteClusterSelected(clusterSelection);
            }
         }

      } else if (data instanceof NoteMarker) {

         final NoteMarker marker = (NoteMarker) data;
         final NoteInfo noteInfo = new NoteInfo(marker.getNote(), marker.getTime(), context);

         // The balloon is anchored to the tapped highlight; the frame is shown, brought in front
         // of sibling views, and forceLayout makes it measure again on the next layout pass.
         final NoteBalloonReference referenceView = new NoteBalloonReference(noteInfo, highlight, chartView, context);
         final NoteBalloonFrame balloonFrame = (NoteBalloonFrame) this.requireActivity().findViewById(
               R.id.note_balloon_frame);
         if (balloonFrame != null) {
            balloonFrame.setReferenceView(referenceView);
            balloonFrame.setVisibility(View.VISIBLE);
            balloonFrame.bringToFront();
            balloonFrame.forceLayout();
         }
      }
   }

   @Override
   public final void onNothingSelected() {
      // Clearing the reference removes the balloon's anchor when the selection is cleared.
      final NoteBalloonFrame balloonFrame = (NoteBalloonFrame) this.requireActivity().findViewById(R.id.note_balloon_frame);
      if (balloonFrame != null) {
         balloonFrame.setReferenceView(null);
      }
   }

}
