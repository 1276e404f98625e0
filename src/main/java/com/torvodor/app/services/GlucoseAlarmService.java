/*
 * Posts, removes and acknowledges glucose alarm notifications on a background worker thread. Work
 * arrives as Intents through enqueueAlarm. onHandleWork reads the action, the AlarmType extra and
 * optional glucose data, then either builds a notification in showNotification or cancels one and
 * updates the shared alarm state machine. Each posted notification carries PendingIntents to the
 * trampoline activity with the tapped, dismissed or cleared action, and those are handled here
 * when they are enqueued. The dependency fields are filled at the start of every onHandleWork, so
 * showNotification and getContentText depend on that call having run first.
 */
package com.torvodor.app.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;

import androidx.core.app.JobIntentService;
import androidx.core.app.NavUtils;
import androidx.core.app.NotificationCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.abbottdiabetescare.flashglucose.sensorabstractionservice.TrendArrow;
import com.freestylelibre.app.es.R;
import com.torvodor.app.core.App;
import com.torvodor.app.core.alarms.AlarmsManager;
import com.torvodor.app.database.AlarmsStateEntity;
import com.torvodor.app.ui.AlarmTrampolineActivity;
import com.torvodor.app.ui.help.AlarmTutorialActivity;

import java.util.ArrayList;
import java.util.EnumMap;


import unnamed.AlarmType;
import unnamed.CoroutineLauncher;
import unnamed.AppComponent;
import unnamed.AppPreferences;
import unnamed.AppUtils;
import unnamed.ConsentTracker;
import unnamed.CrashReporter;
import unnamed.GlucoseLevel;
import unnamed.GlucoseStateCalculator;
import unnamed.GlucoseUnit;
import unnamed.Logger2;
import unnamed.Logging;
import unnamed.MutableValue;
import unnamed.NotificationSounds;
import unnamed.SpokenGlucoseText;
import unnamed.StringsUtils;
import unnamed.TtsSetting;

/**
 * As a JobIntentService, each enqueued Intent is passed to onHandleWork one at a time, off the
 * main thread.
 */
public class GlucoseAlarmService extends JobIntentService {
	/**
	 * Extra key for the Serializable AlarmType. Every PendingIntent built here sets it, and
	 * onHandleWork drops any work without it.
	 */
	private static final String NOTIFICATION_TYPE = "com.freestylelibre.app.es.extras.NOTIFICATION_TYPE";
	/**
	 * Only createClearedIntent sets this to true. onHandleWork reads it with a default of false
	 * and passes it to clearAlarm on the cleared path.
	 */
	private static final String IS_USER_CLEARED_FIELD = "com.freestylelibre.app.es.extras.IS_USER_CLEARED";
	/**
	 * These action strings select the branch in onHandleWork. ALARM_TRIGGERED_ACTION and
	 * CLEAR_ALARM_ACTION are not set by any intent built in this class, so they come from other
	 * callers of enqueueAlarm.
	 */
	private static final String ALARM_CLEARED_ACTION = "com.freestylelibre.app.es.action.ALARM_CLEARED";
	private static final String ALARM_TAPPED_ACTION = "com.freestylelibre.app.es.action.ALARM_TAPPED";
	private static final String ALARM_DISMISSED_ACTION = "com.freestylelibre.app.es.action.ALARM_DISMISSED";
	private static final String ALARM_TRIGGERED_ACTION = "com.freestylelibre.app.es.action.ALARM_TRIGGERED";
	private static final String CLEAR_ALARM_ACTION = "com.freestylelibre.app.es.action.CLEAR_ALARM";

	/**
	 * Tag for notify and cancel. The tag plus the fixed id 12 names one notification per alarm
	 * type, so posting a type again replaces its earlier notification and cancel removes exactly
	 * that one.
	 */
	public static final EnumMap<AlarmType, String> alarmTypeNames;

	static {
		alarmTypeNames = new EnumMap<>(AlarmType.class);
		alarmTypeNames.put(AlarmType.ALARMS_UNAVAILABLE, "AlarmsUnavailable");
		alarmTypeNames.put(AlarmType.SIGNAL_LOSS, "SignalLoss");
		alarmTypeNames.put(AlarmType.FIX_LOW_GLUCOSE, "FixLowGlucose");
		alarmTypeNames.put(AlarmType.LOW_GLUCOSE, "LowGlucose");
		alarmTypeNames.put(AlarmType.HIGH_GLUCOSE, "HighGlucose");
	}

	/**
	 * This field and the four below are reassigned from App.appComponent providers on every
	 * onHandleWork call, and are null before the first call.
	 */
	public NotificationManager notificationManager;
	public MutableValue<TtsSetting> speechEnabled;
	public ConsentTracker analytics;
	public GlucoseUnit glucoseUnits;
	public AlarmsManager alarms;

	public static void enqueueAlarm(Context context, Intent work) {
		Logger2.debug("adcfsllink-11670 enqueueWork and work is %s and extras are %s", work, work.getExtras());
		// JobIntentService expects one fixed job id for all work of a service class, so every
		// alarm is enqueued under 1005.
		JobIntentService.enqueueWork(context, GlucoseAlarmService.class, 1005, work);
	}

	/** enqueueAlarm under the names the alarm trampoline and the alarm action receiver use. */
	public static void enqueue(Context context, Intent work) {
		enqueueAlarm(context, work);
	}

	public static void startService(Context context, Intent work) {
		enqueueAlarm(context, work);
	}

	/**
	 * Backs the dismiss button on the high, low, fixed-low and signal-loss notifications.
	 * FLAG_UPDATE_CURRENT refreshes the extras of a matching existing PendingIntent, and
	 * FLAG_IMMUTABLE stops the sender from filling in more.
	 */
	public static PendingIntent createDismissIntent(Context context, AlarmType alarm) {
		Intent intent = new Intent(context, AlarmTrampolineActivity.class);
		intent.putExtra(NOTIFICATION_TYPE, alarm);
		// Intent equality ignores extras, so the action keeps this PendingIntent apart from the
		// tapped and cleared ones, and the request code keeps each alarm type apart.
		intent.setAction(ALARM_DISMISSED_ACTION);
		int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
		return PendingIntent.getActivity(context, alarm.ordinal(), intent, flags);
	}

	/**
	 * Used as the delete intent, which fires when the notification is swiped or cleared. It is the
	 * only intent that sets IS_USER_CLEARED, so clearAlarm receives true on this path.
	 */
	public static PendingIntent createClearedIntent(Context context, AlarmType alarm) {
		Logger2.warn("Creating user cleared intent");
		Intent intent = new Intent(context, AlarmTrampolineActivity.class);
		intent.putExtra(NOTIFICATION_TYPE, alarm);
		intent.putExtra(IS_USER_CLEARED_FIELD, true);
		intent.setAction(ALARM_CLEARED_ACTION);
		int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
		return PendingIntent.getActivity(context, alarm.ordinal(), intent, flags);
	}

	@SuppressWarnings("ConstantConditions")
	@Override
	public final void onHandleWork(Intent work) {
		Logger2.trace("onHandleWork starting...");

		// The dependencies are fetched before the try block, so a provider failure here is not
		// caught by the handler below.
		AppComponent component = App.appComponent;
		notificationManager = component.notificationManagerProvider.get();
		speechEnabled = component.ttsSettingProvider.get();
		analytics = component.analyticsProvider.get();
		glucoseUnits = component.glucoseUnitProvider.get();
		alarms = component.alarmsManagerProvider.get();

		try {
			// Work with no action, or with no AlarmType extra, returns without any effect or log
			// entry.
			if (work.getAction() == null) {
				return;
			}

			AlarmType notificationType = (AlarmType) work.getSerializableExtra(NOTIFICATION_TYPE);

			if (notificationType == null) {
				return;
			}

			// The glucose data is optional and only the trigger path reads it. applyUnits converts
			// it to the user's current unit before any text is built from it.
			GlucoseStateCalculator.GlucoseInformation glucoseInformation = work.getParcelableExtra("glucose_state_calculator::glucose_information");
			if (glucoseInformation != null) {
				glucoseInformation.applyUnits(glucoseUnits);
			}
			boolean isUserCleared = work.getBooleanExtra(IS_USER_CLEARED_FIELD, false);

			Logger2.debug("Processing " + work.getAction() + " (" + notificationType.name() + ")");

			switch (work.getAction()) {
				case CLEAR_ALARM_ACTION:
					// A clear request only removes the notification; it sends no analytics event
					// and leaves the alarm state machine untouched.
					notificationManager.cancel(alarmTypeNames.get(notificationType), 12);
					break;
				case ALARM_TRIGGERED_ACTION:
					showNotification(notificationType, glucoseInformation);
					break;
				case ALARM_TAPPED_ACTION:
				case ALARM_DISMISSED_ACTION:
				case ALARM_CLEARED_ACTION: {
					// All three user responses first remove the notification for this type, then
					// log analytics, then update the alarm state.
					notificationManager.cancel(alarmTypeNames.get(notificationType), 12);

					Logger2.debug("in alarm_dismissed and intent.getAction is %s, is user cleared %s of type %s", work.getAction(), isUserCleared, notificationType);
					// ALARMS_UNAVAILABLE has no case here, so responding to it sends no event.
					switch (notificationType) {
						case HIGH_GLUCOSE:
							analytics.event("dismissedHighGlucoseAlarmNotification").send();
							break;
						case LOW_GLUCOSE:
							analytics.event("dismissedLowGlucoseAlarmNotification").send();
							break;
						case FIX_LOW_GLUCOSE:
							analytics.event("dismissedFixLowGlucoseAlarmNotification").send();
							break;
						case SIGNAL_LOSS:
							analytics.event("dismissedSignalLossAlarmNotification").send();
							break;
					}
					switch (work.getAction()) {
						// A tap stops repeats and clears the alarm as user-cleared at the tap
						// time. Signal loss and fixed-low stop there. High and low also call
						// scheduleNext with the same timestamp, and are marked dismissed only
						// while streaming is active.
						case ALARM_TAPPED_ACTION: {
							AlarmsManager am = alarms;
							long currentTapTime = AlarmsManager.currentTime();
							am.alarmStateMachine.cancelRepeat(notificationType);
							am.alarmStateMachine.clearAlarm(notificationType, currentTapTime, true);
							if (notificationType != AlarmType.HIGH_GLUCOSE && notificationType != AlarmType.LOW_GLUCOSE) {
								break;
							}
							if (App.streamingActive) {
								am.alarmStateMachine.markDismissed(notificationType, currentTapTime);
							}
							am.alarmStateMachine.scheduleNext(currentTapTime);
							break;
						}
						// Unlike tap and dismiss, this path does not call cancelRepeat. It
						// forwards isUserCleared, which is true when the intent came from
						// createClearedIntent.
						case ALARM_CLEARED_ACTION:
							Logger2.debug("ADCFSLLINK-11670 in performWork");
							long currentTimestamp = AlarmsManager.currentTime();
							alarms.alarmStateMachine.clearAlarm(notificationType, currentTimestamp, isUserCleared);
							break;
						case ALARM_DISMISSED_ACTION: {
							AlarmsManager am = alarms;
							AlarmsManager.currentTime();
							am.alarmStateMachine.cancelRepeat(notificationType);
							// For signal loss, these flags in the shared AlarmsManager.alarmsState
							// are written before markDismissed runs: the user dismissed it, the
							// episode is still ongoing, and it is not yet cleared.
							if (notificationType.equals(AlarmType.SIGNAL_LOSS)) {
								AlarmsStateEntity alarmsState = AlarmsManager.alarmsState;
								alarmsState.isSignalLossAlarmUserDismissed = true;
								alarmsState.isSignalLossEpisodeOngoing = true;
								alarmsState.isSignalLossAlarmCleared = false;
							}
							long currentDismissTime = AlarmsManager.currentTime();
							// markDismissed and scheduleNext get the same timestamp, so both see
							// one consistent dismiss time.
							am.alarmStateMachine.markDismissed(notificationType, currentDismissTime);
							am.alarmStateMachine.scheduleNext(currentDismissTime);
							break;
						}
					}
					break;
				}
			}

		} catch (Exception e) {
			Logger2.warn(Logging.startMessage("Exception ").append(e.getMessage()).toString());
			CrashReporter.getInstance().report(e);
		}
	}

	/**
	 * Chooses a channel by alarm type; any type not listed falls to the scheduled reminders
	 * channel. For FIX_LOW_GLUCOSE the choice must agree with the setChannelId call in
	 * showNotification, which repeats the same test.
	 */
	public final NotificationCompat.Builder getChannelBuilder(Context context, AlarmType alarmType) {
		switch (alarmType) {
			case HIGH_GLUCOSE:
				return createAlarmBuilder(context, "highGlucoseAlarmChannelId", alarmType);
			case LOW_GLUCOSE:
				return createAlarmBuilder(context, "lowGlucoseAlarmChannelId", alarmType);
			case FIX_LOW_GLUCOSE:
				return CoroutineLauncher.usesFixedLowGlucoseChannel(this) ? createAlarmBuilder(context, "fixedLowGlucoseAlarmChannelId", alarmType) : createAlarmBuilder(context, "lowGlucoseAlarmChannelId", alarmType);
			case SIGNAL_LOSS:
				return createAlarmBuilder(context, "signalLossAlarmChannelId", alarmType);
			case ALARMS_UNAVAILABLE:
				return createAlarmBuilder(context, "errorsChannelId", alarmType);
			default:
				return createAlarmBuilder(context, "scheduledRemindersChannelId", alarmType);
		}
	}

	/**
	 * Produces one of three texts. Without glucose data, or when streaming is inactive, it uses
	 * the dismiss_alarm string, or an empty one if there is no context. With text-to-speech on, it
	 * builds a spoken sentence. Otherwise it combines level text, unit and trend arrow.
	 */
	public final SpannableString getContentText(GlucoseStateCalculator.GlucoseInformation glucoseInformation) {
		if (glucoseInformation != null && App.streamingActive) {
			Logger2.trace("getContentText.glucoseInfo=%s", glucoseInformation.toString());
			// The text_to_speech user property is refreshed every time streaming glucose text is
			// built, using the same test as the line below.
			analytics.setUserProperty("text_to_speech", Boolean.toString(speechEnabled != null && speechEnabled.get() == TtsSetting.ON));
			Context context = getApplicationContext();
			boolean isTextToSpeechEnabled = speechEnabled != null && speechEnabled.get() == TtsSetting.ON;

			GlucoseLevel currentGlucoseLevel = glucoseInformation.glucoseLevel();
			Spanned levelText = glucoseInformation.levelText(context, currentGlucoseLevel);
			// Non-empty only when the sensor reading is not actionable; both the spoken and the
			// displayed forms add it at the end.
			String nonActionableBgMessage = !glucoseInformation.sensorGlucose.isActionable() ? context.getString(R.string.check_bg_message_title) : "";
			String msgt;
			if (isTextToSpeechEnabled) {
				Resources resources = context.getResources();
				glucoseInformation.sensorGlucose.isActionable();
				String widgetText = SpokenGlucoseText.build(
					resources,
					glucoseInformation.sensorGlucose.getGlucoseValue(),
					glucoseInformation.glucoseUnit,
					glucoseInformation.trendArrow
				);
				// The " - " separator is added only when the message is non-blank, so actionable
				// readings are spoken with no trailing dash.
				boolean hasNonActionableBgMessage = !StringsUtils.isBlank(nonActionableBgMessage);
				if (hasNonActionableBgMessage) {
					widgetText = widgetText + " - " + nonActionableBgMessage;
				}
				msgt = widgetText;
				Logger2.trace("Spoken text [" + msgt + "]");
			} else {
				// Out-of-range levels show only the level text, two spaces and the optional
				// message, with no unit or arrow.
				if (currentGlucoseLevel.isOutOfRange()) {
					return AppUtils.boldSpan(0,levelText + "  " + nonActionableBgMessage);
				}
				String readout = glucoseInformation.glucoseUnit.unitLabel(context);
				TrendArrow trend = glucoseInformation.trendArrow;

                // A switch expression over an enum must cover every constant, so these six cases
                // are all of TrendArrow. NOT_DETERMINED adds no arrow.
                msgt  =  switch (trend) {
                    case RISING_QUICKLY -> " \u2191 ";

                    case RISING -> " \u2197 ";

                    case STABLE -> " \u2192 ";

                    case FALLING -> " \u2198 ";

                    case FALLING_QUICKLY -> " \u2193 ";

                    case NOT_DETERMINED -> "";

                };
				// For example, level text "X", unit label "U", RISING and an actionable reading
				// give "X U  ↗  ": one space, the arrow padded on both sides, then one more space
				// before the empty message.
				msgt = levelText + " " + readout + " " + msgt + " " + nonActionableBgMessage;
			}
			return AppUtils.boldSpan(0,msgt);
		} else {
			Logger2.warn("getContentText glucoseInfo null");
			Context context = getApplicationContext();
			// A null application context falls back to empty text instead of failing.
			String newText = context != null ? context.getString(R.string.dismiss_alarm) : null;
			return AppUtils.boldSpan(0,newText != null ? newText : "");
		}
	}

	public final SpannableString getContentTitle(int alarmNameResId) {
		// The title gets the same two-space suffix that the signal-loss and unavailable titles add
		// inline.
		String value = getString(alarmNameResId) + "  \u26a0\ufe0f";
		SpannableString alarmString = AppUtils.boldSpan(1,value);
        Logger2.trace("contentTitle=%s", alarmString);
		return alarmString;
	}

	/**
	 * This is the shared base for all alarm types; showNotification overrides the sound, text,
	 * icon and channel for each type. setOnlyAlertOnce(false) makes a re-post under the same tag
	 * and id alert again, and only ALARMS_UNAVAILABLE switches that back to true.
	 */
	public static NotificationCompat.Builder createAlarmBuilder(Context context, String channelId, AlarmType alarm) {
		NotificationCompat.Builder alarmBuilder = new NotificationCompat.Builder(context, channelId);

		alarmBuilder.setSmallIcon(R.drawable.ic_stat_notify_alarm_grey);

		alarmBuilder.setPriority(4);
		// Tapping ALARMS_UNAVAILABLE opens the tutorial stack, while every other type goes through
		// the trampoline with the tapped action.
		alarmBuilder.setContentIntent(alarm == AlarmType.ALARMS_UNAVAILABLE ? createUnavailableIntent(context, alarm) : createOpenAppIntent(context, alarm));

		alarmBuilder.setOnlyAlertOnce(false);

		alarmBuilder.setVibrate(AppPreferences.Companion.getVibrationPattern());

		return alarmBuilder;
	}


	/**
	 * This intent uses the same request code as the dismiss and cleared intents for its type, so
	 * the action alone keeps the three PendingIntents distinct.
	 */
	private static PendingIntent createOpenAppIntent(Context context, AlarmType alarm) {
		Intent intent = new Intent(context, AlarmTrampolineActivity.class);
		intent.putExtra(NOTIFICATION_TYPE, alarm);
		intent.setAction(ALARM_TAPPED_ACTION);
		int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
		return PendingIntent.getActivity(context, alarm.ordinal(), intent, flags);
	}

	// Builds the back stack of the tutorial's parent activities, like a TaskStackBuilder.
	private static PendingIntent createUnavailableIntent(Context context, AlarmType alarmType) {
		Intent intent = new Intent(context, AlarmTutorialActivity.class);
		ArrayList<Intent> intents = new ArrayList<>();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(NOTIFICATION_TYPE, alarmType);
		ComponentName component = intent.getComponent();
		if (component == null) component = intent.resolveActivity(context.getPackageManager());
		if (component != null) {
			int insertAt = intents.size();

			try {
				Intent parentIntent = NavUtils.getParentActivityIntent(context, component);
				while (parentIntent != null) {
					intents.add(insertAt, parentIntent);
					parentIntent = NavUtils.getParentActivityIntent(context, parentIntent.getComponent());
				}
			} catch (PackageManager.NameNotFoundException e) {
				// A parent named in the manifest that cannot be resolved throws here. The
				// exception travels up through showNotification to the catch in onHandleWork, and
				// nothing is posted.
				throw new IllegalArgumentException(e);
			}
		}
		intents.add(intent);

		if (intents.isEmpty()) {
			throw new IllegalStateException("No intents added to " + "TaskStackBuilder; cannot getPendingIntent");
		} else {
			int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
			Intent[] intentArray = (Intent[]) intents.toArray(new Intent[0]);
			// Only a copy of the root intent gets the task flags. Launching it replaces the
			// existing task, and pressing back from the root returns to the home screen.
			intentArray[0] = new Intent(intentArray[0]).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
			// Request code 0 is used only for this stack, so it cannot collide with the per-type
			// trampoline intents, which use getActivity rather than getActivities.
			return PendingIntent.getActivities(context, 0, intentArray, flags, null);
		}
	}

	/**
	 * Every branch starts from getChannelBuilder and then sets the delete intent, texts, sound and
	 * group. All five AlarmType values handled here produce a notification.
	 */
	public final void showNotification(AlarmType notificationType, GlucoseStateCalculator.GlucoseInformation glucoseInformation) {
		NotificationCompat.Builder alarmBuilder;
		Notification notification = null;

		switch (notificationType) {
			case HIGH_GLUCOSE:
				String highPackageName = getPackageName();
				// A sound index of 0 selects the NotificationSounds URI for this package. Any
				// other value falls back to the system default notification sound.
				Uri highAlarmSound = AlarmsManager.settings.highSoundIndex == 0 ? NotificationSounds.highSoundUri(highPackageName) : RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				PendingIntent deletedHigh = createClearedIntent(this, AlarmType.HIGH_GLUCOSE);

				PendingIntent dismissHigh = createDismissIntent(this, AlarmType.HIGH_GLUCOSE);

				alarmBuilder = getChannelBuilder(this, AlarmType.HIGH_GLUCOSE);
				alarmBuilder.setDeleteIntent(deletedHigh);

				alarmBuilder.setTicker(getString(R.string.alarm_high_glucose));
				alarmBuilder.setContentTitle(getContentTitle(R.string.alarm_high_glucose));
				// This relies on analytics and speechEnabled having been set by onHandleWork.
				alarmBuilder.setContentText(getContentText(glucoseInformation));
				alarmBuilder.setAutoCancel(true);

				alarmBuilder.setPriority(4);
				alarmBuilder.setSound(highAlarmSound);
				alarmBuilder.addAction(new NotificationCompat.Action(IconCompat.createWithResource(null, "", R.drawable.delete_icon),
					getString(R.string.dismiss_3d), dismissHigh));
				alarmBuilder.setGroup("alarmsChannelId");
				// This re-sets the channel that getChannelBuilder already chose for high glucose.
				alarmBuilder.setChannelId("highGlucoseAlarmChannelId");
				notification = alarmBuilder.build();
				break;
			case LOW_GLUCOSE:
				PendingIntent deletedLow = createClearedIntent(this, AlarmType.LOW_GLUCOSE);

				PendingIntent dismissLow = createDismissIntent(this, AlarmType.LOW_GLUCOSE);

				String lowPackageName = getPackageName();
				Uri lowAlarmSound = AlarmsManager.settings.lowSoundIndex == 0 ? NotificationSounds.lowSoundUri(lowPackageName) : RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

				alarmBuilder = getChannelBuilder(this, AlarmType.LOW_GLUCOSE);

				alarmBuilder.setDeleteIntent(deletedLow);

				alarmBuilder.setTicker(getString(R.string.alarm_low_glucose));
				alarmBuilder.setContentTitle(getContentTitle(R.string.alarm_low_glucose));
				alarmBuilder.setContentText(getContentText(glucoseInformation));
				alarmBuilder.setAutoCancel(true);

				alarmBuilder.setPriority(4);
				alarmBuilder.setSound(lowAlarmSound);
				alarmBuilder.addAction(new NotificationCompat.Action(IconCompat.createWithResource(null, "", R.drawable.delete_icon),
					getString(R.string.dismiss_3d), dismissLow));
				alarmBuilder.setGroup("alarmsChannelId");
				alarmBuilder.setChannelId("lowGlucoseAlarmChannelId");
				notification = alarmBuilder.build();
				break;

			case FIX_LOW_GLUCOSE:
				PendingIntent deletedSeriousLow = createClearedIntent(this, AlarmType.FIX_LOW_GLUCOSE);

				PendingIntent dismissSeriousLow = createDismissIntent(this, AlarmType.FIX_LOW_GLUCOSE);

				String seriousLowPackageName = getPackageName();
				// The fixed-low alarm reads the low alarm's sound index. Unlike the other types,
				// it falls back to the default alarm sound rather than the notification sound.
				Uri seriousLowAlarmSound = AlarmsManager.settings.lowSoundIndex == 0 ? NotificationSounds.fixedLowSoundUri(seriousLowPackageName) : RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);

				alarmBuilder = getChannelBuilder(this, AlarmType.FIX_LOW_GLUCOSE);

				alarmBuilder.setDeleteIntent(deletedSeriousLow);
				alarmBuilder.setTicker(getString(R.string.alarm_serious_low_glucose));
				alarmBuilder.setContentTitle(getContentTitle(R.string.alarm_serious_low_glucose));
				alarmBuilder.setContentText(getContentText(glucoseInformation));

				alarmBuilder.setAutoCancel(true);

				alarmBuilder.setPriority(4);
				alarmBuilder.setSound(seriousLowAlarmSound);

				alarmBuilder.addAction(new NotificationCompat.Action(IconCompat.createWithResource(null, "", R.drawable.delete_icon),
					getString(R.string.dismiss_3d), dismissSeriousLow));
				alarmBuilder.setGroup("alarmsChannelId");
				// This repeats the test from getChannelBuilder, so the builder's channel and this
				// override always name the same channel.
				alarmBuilder.setChannelId(CoroutineLauncher.usesFixedLowGlucoseChannel(this) ? "fixedLowGlucoseAlarmChannelId" : "lowGlucoseAlarmChannelId");
				notification = alarmBuilder.build();
				break;
			case SIGNAL_LOSS:
				// Signal loss uses fixed strings instead of glucose text, and replaces the small
				// icon set by createAlarmBuilder.
				String packagename  =  this.getPackageName();

                Uri signalLossAlarmSound  =  AlarmsManager.settings.signalLossSoundIndex == 0 ? NotificationSounds.signalLossSoundUri(packagename) : RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

				PendingIntent deletedSignalLoss = createClearedIntent(this, AlarmType.SIGNAL_LOSS);
				PendingIntent dismissSignalLoss = createDismissIntent(this, AlarmType.SIGNAL_LOSS);
				alarmBuilder = getChannelBuilder(this, AlarmType.SIGNAL_LOSS);
				alarmBuilder.setDeleteIntent(deletedSignalLoss);
				alarmBuilder.setTicker(getString(R.string.alarm_signal_loss));
				alarmBuilder.setContentTitle(getString(R.string.signal_loss_title) + "  \u26a0\ufe0f");
				alarmBuilder.setContentText(getString(R.string.signal_loss_msg));
				alarmBuilder.setAutoCancel(true);

				alarmBuilder.setPriority(4);
				alarmBuilder.setSound(signalLossAlarmSound);

				alarmBuilder.addAction(new NotificationCompat.Action(IconCompat.createWithResource(null, "", R.drawable.delete_icon),
					getString(R.string.dismiss_3d), dismissSignalLoss));
				alarmBuilder.setGroup("alarmsChannelId");
				alarmBuilder.setChannelId("signalLossAlarmChannelId");
				alarmBuilder.setSmallIcon(R.drawable.ic_stat_notify_unavailable_grey_red);
				notification = alarmBuilder.build();

				break;
			// The unavailable alarm has no dismiss button, has no configurable sound, goes into
			// the errors group and alerts only once when re-posted.
			case ALARMS_UNAVAILABLE: {
				PendingIntent deletedUnavailable = createClearedIntent(this, AlarmType.ALARMS_UNAVAILABLE);

				Uri unavailableAlarmSound = NotificationSounds.unavailableSoundUri(getPackageName());

				alarmBuilder = getChannelBuilder(this, AlarmType.ALARMS_UNAVAILABLE);

				alarmBuilder.setDeleteIntent(deletedUnavailable);
				alarmBuilder.setTicker(getString(R.string.alarms_unavailable_title));
				alarmBuilder.setContentTitle(getString(R.string.alarms_unavailable_title) + "  \u26a0\uFE0F");
				alarmBuilder.setContentText(getString(R.string.alarms_unavailable_msg7));
				alarmBuilder.setAutoCancel(true);

				alarmBuilder.setPriority(4);
				alarmBuilder.setSound(unavailableAlarmSound);

				alarmBuilder.setSmallIcon(R.drawable.ic_stat_notify_unavailable_grey);
				alarmBuilder.setGroup("errorsChannelId");
				alarmBuilder.setOnlyAlertOnce(true);
				notification = alarmBuilder.build();
			}
		}
		// Posting under the type's tag and id 12 replaces any earlier notification of the same
		// type, and matches the cancel calls in onHandleWork.
		notificationManager.notify(alarmTypeNames.get(notificationType), 12, notification);
	}
}
