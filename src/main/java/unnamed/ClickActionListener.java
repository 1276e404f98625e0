/*
 * Routes a click to one of eighteen actions, chosen by actionId (0 to 16, with every other value
 * falling to default), on screens such as account login, alarm settings, tutorials, insulin pens,
 * the logbook, agreements and a time picker. Each branch casts target to the type it expects and
 * works on that object's fields and methods, so an id paired with the wrong target type fails with
 * ClassCastException only when the view is clicked. A few locals declared before the switch are
 * read only by particular branches. The branches share no other state, and after one branch runs
 * the handler returns.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.freestylelibre.app.es.R;
import com.freestylelibre.penabstractionservice.nfc.results.PenScanResults;
import com.torvodor.app.core.App;
import com.torvodor.app.core.alarms.AlarmsManager;
import com.torvodor.app.insulinpens.models.PenInfo;
import com.torvodor.app.jobs.ConsentResponseUploadJob;
import com.torvodor.app.ui.account.AccountBenefitsActivity;
import com.torvodor.app.ui.account.AccountLoginActivity;
import com.torvodor.app.ui.account.ParentPasswordActivity;
import com.torvodor.app.ui.alarm.activity.AlarmGlucoseSettingsActivity;
import com.torvodor.app.ui.apptour.AppTourActivity;
import com.torvodor.app.ui.common.BaseActivity;
import com.torvodor.app.ui.common.LogoutActivity;
import com.torvodor.app.ui.help.AlarmTutorialActivity;
import com.torvodor.app.ui.help.AutomaticGlucoseTutorialActivity;
import com.torvodor.app.ui.insulinpens.InsulinPenBenefitsActivity;
import com.torvodor.app.ui.insulinpens.InsulinPenWizardActivity;
import com.torvodor.app.ui.insulinpens.penlist.settings.insulin.IPSettingsInsulinFragment;
import com.torvodor.app.ui.insulinpens.scanresult.IPScanResultFragment;
import com.torvodor.app.ui.logbook.LogbookListFragment;
import com.torvodor.app.ui.scanresult.ScanResultActivity;
import com.torvodor.app.ui.setup.CountrySelectionActivity;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.regex.Pattern;

import kotlin.jvm.internal.Intrinsics;

import org.joda.time.LocalDate;
import org.joda.time.Minutes;

/**
 * Click listener shared by several screens; {@link #actionId} selects the action run on {@link #target}.
 */
public final class ClickActionListener implements View.OnClickListener {
    /**
     * Receives every action; its type must match the branch that actionId selects.
     */
    public final Object target;
    /**
     * Values 0 to 16 select a case. Any other value, negative ones included, runs the default
     * branch, which treats target as a TimePickerDialog.
     */
    public final int actionId;

    /** The app's logger (Logger2), under the name these handlers log through. */
    private static final class Logger {
        /**
         * Passes the message and its arguments to Logger2.info unchanged.
         */
        static void info(String message, Object... args) {
            Logger2.info(message, args);
        }
    }

    /**
     * Takes the id first and the target second and checks neither, so a mismatched pair shows up
     * only at click time.
     */
    public ClickActionListener(int actionId, Object target) {
        this.actionId = actionId;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        // Case 1 compares the login screen's source with this value to tell whether it was opened
        // from the app tour.
        ActivitySource activitySource = ActivitySource.APP_TOUR_ACTIVITY;
        int id = this.actionId;
        // Only case 15 reads this, as a flag. It starts at 1 and becomes 0 when the agreement
        // checkbox is checked.
        int uploadCount = 1;
        // In case 12 this stays null when no date is selected, so setSelectedDate then receives
        // null.
        LocalDate nextDate = null;
        // Never assigned, so in case 15 scheduleUpload receives this null value whenever
        // controller.activity is null.
        Context context = null;
        switch (id) {
            case 0: {
                AccountBenefitsActivity activity = (AccountBenefitsActivity) this.target;
                AccountBenefitsActivity.Companion companion = AccountBenefitsActivity.Companion;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.onBackPressed();
                return;
            }
            case 1: {
                AccountLoginActivity activity = (AccountLoginActivity) this.target;
                AccountLoginActivity.Companion companion = AccountLoginActivity.Companion;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.logDiagnostic(null, "create account clicked");
                // A login screen opened from the app tour sends "create account" to country
                // selection with request code 1, passing ACCOUNT_LOGIN_ACTIVITY as the new source.
                if (activity.activitySource == activitySource) {
                    CountrySelectionActivity.Companion createCompanion = CountrySelectionActivity.Companion;
                    ActivitySource source = ActivitySource.ACCOUNT_LOGIN_ACTIVITY;
                    createCompanion.getClass();
                    Intent countryIntent = CountrySelectionActivity.Companion.createIntent(activity, source);
                    CoroutineLauncher.startActivityForResult(countryIntent, activity, 1);
                } else {
                    // If the login screen was opened with createAccountSignin set, the click just
                    // goes back rather than opening the benefits screen again.
                    if (activity.getIntent().getBooleanExtra("createAccountSignin", false)) {
                        activity.onBackPressed();
                    } else {
                        AccountBenefitsActivity.Companion benefitsCompanion = AccountBenefitsActivity.Companion;
                        ActivitySource source2 = activity.activitySource;
                        benefitsCompanion.getClass();
                        Intent benefitsIntent = AccountBenefitsActivity.Companion.createIntent(activity, source2);
                        // Both extras are added only while the intent is non-null, and the start
                        // call gets whatever intent results.
                        if (benefitsIntent != null) {
                            benefitsIntent = benefitsIntent.putExtra("extra_back_button_finish", true);
                            if (benefitsIntent != null) {
                                benefitsIntent = benefitsIntent.putExtra("signinCreateAccount", true);
                            }
                        }
                        CoroutineLauncher.startActivityForResult(benefitsIntent, activity, 1);
                    }
                }
                return;
            }
            case 2: {
                ParentPasswordActivity activity = (ParentPasswordActivity) this.target;
                ParentPasswordActivity.Companion companion = ParentPasswordActivity.Companion;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // Builds the password-reset dialog from the activity's password store, network
                // service, availability flag and lifecycle scope, and keeps the result of b() in
                // errorDialog.
                activity.errorDialog = AlertDialogs.createPasswordResetDialog(activity, activity.passwordStore, activity.networkService, activity.networkAvailable, AgreementHelper.getLifecycleScope(activity)).b();
                return;
            }
            case 3: {
                AlarmGlucoseSettingsActivity activity = (AlarmGlucoseSettingsActivity) this.target;
                // Flips the alarm according to its current status.
                if (activity.menuItem.alarmStatus) {
                    activity.disableAlarm();
                } else {
                    activity.enableAlarm();
                }
                String label = activity.getString(activity.alarmTitleRes[0]);
                // Read after disableAlarm or enableAlarm has run, so the settings, the event and
                // the user property all record whatever state those calls leave.
                boolean isEnabled = activity.menuItem.alarmStatus;
                String toggledTo = isEnabled ? "on" : "off";
                // The low alarm is stored under id 3 and the high alarm under id 2.
                activity.alarmSettings.setAlarmEnabled(activity.isLowAlarm ? 3 : 2, isEnabled);
                ConsentEvent event = activity.analytics.createEvent(activity.isLowAlarm ? "didToggle_lowGlucoseAlarm" : "didToggle_highGlucoseAlarm");
                event.putParam("toggled_to", toggledTo);
                event.send();
                activity.analytics.setUserProperty(activity.isLowAlarm ? "low_glucose_alarm" : "high_glucose_alarm", toggledTo);
                // Runs only while the flag is set and the signal-loss alarm is off. It enables
                // alarm 5, records signal_loss_alarm as true, clears the flag and shows a notice.
                // If signal loss is already on, the flag stays set.
                if (activity.dndOverrideEnabled.get().booleanValue()) {
                    activity.alarmSettings.getClass();
                    if (!AlarmsManager.settings.signalLossEnabled) {
                        activity.alarmSettings.setAlarmEnabled(5, true);
                        activity.analytics.setUserProperty("signal_loss_alarm", String.valueOf(true));
                        activity.dndOverrideEnabled.set(Boolean.FALSE);
                        activity.menuItem.setStateText(label);
                        activity.dialog = AlertDialogs.createDialogFromResIdsWithIcon(activity, 0, R.string.alarm_config_signal_loss_auto_on, 0, DialogActions.Dismiss.INSTANCE).b();
                        return;
                    }
                    return;
                }
                return;
            }
            case 4: {
                AppTourActivity activity = (AppTourActivity) this.target;
                Pattern pattern = AppTourActivity.WHITESPACE;
                activity.getClass();
                AccountLoginActivity.Companion.getClass();
                int registerRes = R.string.normal_user_login_text;
                ActivitySource source = ActivitySource.APP_TOUR_ACTIVITY;
                // Passes APP_TOUR_ACTIVITY as the source, which is the value case 1 checks on the
                // login screen.
                Intent registerIntent = AccountLoginActivity.Companion.createIntent(activity, registerRes, source);
                CoroutineLauncher.startActivityForResult(registerIntent, activity, 1);
                return;
            }
            case 5: {
                LogoutActivity activity = (LogoutActivity) this.target;
                LogoutActivity.Companion companion = LogoutActivity.Companion;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.trackAccountEvent("account_signout");
                // Marks the consent manager as signing out before the confirmation dialog appears.
                // SignOutConfirmListener handles the confirmation.
                App.consentManager.setSigningOut(true);
                activity.signOutDialog = AlertDialogs.createOkDialogFromResIds(activity, R.string.signOutDialog_title, R.string.signOutDialog_message, new SignOutConfirmListener(activity)).b();
                return;
            }
            case 6: {
                AlarmTutorialActivity activity = (AlarmTutorialActivity) this.target;
                int position = AlarmTutorialActivity.INITIAL_PAGE;
                activity.onBackPressed();
                return;
            }
            case 7: {
                AutomaticGlucoseTutorialActivity activity = (AutomaticGlucoseTutorialActivity) this.target;
                int position = AutomaticGlucoseTutorialActivity.INITIAL_PAGE;
                activity.logPage("isOnLastPage");
                // With 4 pages, only index 3 counts as the last page. The log line appears only
                // while lastPageReached is false, and this branch never sets that flag.
                boolean onLastPage = activity.pager.getCurrentItem() == activity.adapter.getPageCount() - 1;
                if (onLastPage && !activity.lastPageReached) {
                    Logger.info("Hit the last page");
                }
                activity.logPage("incrementCurrentPageIndex");
                ViewPager2 pager = activity.pager;
                // Advances one page whether or not the pager is already on the last page.
                pager.setCurrentItem(pager.getCurrentItem() + 1);
                return;
            }
            case 8: {
                BottomSheetManager manager = (BottomSheetManager) this.target;
                Intrinsics.checkNotNullParameter(manager, "this$0");
                Intrinsics.checkNotNullParameter(view, "v");
                Logger.info("Manually closing new sensor activation bottom sheet");
                Context vContext = view.getContext();
                // Saves the dismissal first. Then it hides both views, either of which may be null
                // (8 is View.GONE).
                AppPreferences.setActivationSheetDismissed(vContext);
                CoordinatorLayout layout = manager.sensorActivationSheet;
                if (layout != null) {
                    layout.setVisibility(8);
                }
                View container = manager.bottomSheetContainer;
                if (container != null) {
                    container.setVisibility(8);
                    return;
                }
                return;
            }
            case 9: {
                InsulinPenBenefitsActivity activity = (InsulinPenBenefitsActivity) this.target;
                InsulinPenBenefitsActivity.Companion companion = InsulinPenBenefitsActivity.Companion;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                InsulinPenWizardActivity.Companion.getClass();
                InsulinPenWizardActivity.Companion.startWizard(activity);
                return;
            }
            case 10: {
                IPSettingsInsulinFragment fragment = (IPSettingsInsulinFragment) this.target;
                RecyclerView recyclerView = fragment.recyclerViewRapidActing;
                if (recyclerView == null) {
                    // Throws if the rapid-acting list or its arrow has not been initialised yet.
                    // Otherwise the pair is passed to toggleExpansion.
                    Intrinsics.throwUninitializedPropertyAccessException("recyclerViewRapidActing");
                    throw null;
                }
                ImageView imageView = fragment.arrowRapidActing;
                if (imageView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("arrowRapidActing");
                    throw null;
                }
                fragment.toggleExpansion(recyclerView, imageView);
                return;
            }
            case 11: {
                IPScanResultFragment fragment = (IPScanResultFragment) this.target;
                int flags = IPScanResultFragment.DEFAULT_FLAGS;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                // Moves on to color selection, carrying the same scan results and selected pen
                // that this fragment received as arguments.
                NavController navController = NavHostFragment.findNavController(fragment);
                InsulinPenScanResultDirections.Companion companion = InsulinPenScanResultDirections.Companion;
                PenScanResults scanResults = fragment.getArgs().getPenScanResults();
                PenInfo penInfo = fragment.getArgs().getSelectedPen();
                companion.getClass();
                androidx.navigation.NavDirections action = companion.actionInsulinPenScanResultFragmentToInsulinPenColorSelectionFragment(scanResults, penInfo);
                navController.navigate(action);
                return;
            }
            case 12: {
                LogbookListFragment fragment = (LogbookListFragment) this.target;
                LogbookListFragment.Companion companion = LogbookListFragment.Companion;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                // Steps back one day, so a selected date D becomes D minus one day. The log line
                // reads the date back after it is set, and then the logbook is refreshed.
                LocalDate currentDate = fragment.getSelectedDate();
                if (currentDate != null) {
                    nextDate = currentDate.minusDays(1);
                }
                fragment.setSelectedDate(nextDate);
                Logger2.debug(Logging.message("Moving logbook display to ").append((Object) fragment.getSelectedDate()).toString());
                fragment.refreshLogbook();
                return;
            }
            case 13:
                // Hands the clicked view to ViewClickHandler.
                ViewClickHandler.onViewClick((ViewClickHandler) this.target, view);
                return;
            case 14: {
                ScanResultActivity activity = (ScanResultActivity) this.target;
                Minutes duration = ScanResultActivity.RESULT_AGE_LIMIT;
                activity.getClass();
                // Shows the check-blood-glucose dialog with its icon. The result of b() is not
                // kept.
                AlertDialogs.createDialogFromResIdsWithIcon(activity, R.string.checkBloodGlucoseTitle, R.string.checkBloodGlucoseMessage, R.drawable.ic_nonactionable_result_default, new CheckGlucoseDialogListener()).b();
                return;
            }
            case 15: {
                AgreementFragment fragment = (AgreementFragment) this.target;
                int state = AgreementFragment.INITIAL_STATE;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                AcceptanceController controller = fragment.dialogs;
                ConsentResponseUploadJob.ConsentType consentType = ConsentResponseUploadJob.ConsentType.HIPAA;
                AgreementHelper.logAgreement(null, "AgreementAcceptance.onClickAccept()");
                Logger.info("User clicked Accept button");
                // With no controller, the click is only logged.
                if (controller == null) {
                    return;
                }
                if (AgreementHelper.isHipaaAgreement(controller.agreement)) {
                    Logger.info("Currently-shown agreement is HIPAA");
                    RadioGroup group = controller.consentGroup;
                    View hipaaView = controller.acceptButton;
                    // Counts HIPAA as accepted when the checked radio id equals acceptButton's id.
                    // If both group and acceptButton are null, areEqual(null, null) is true, and
                    // that also counts as accepted.
                    if (Intrinsics.areEqual(group != null ? Integer.valueOf(group.getCheckedRadioButtonId()) : null, hipaaView != null ? Integer.valueOf(hipaaView.getId()) : null)) {
                        Logger.info("User accepted HIPAA");
                        Logger.info("HIPAA, User accepted consent, schedule upload");
                        BaseActivity activity = controller.activity;
                        // Records the answer in three places: AppPreferences, the
                        // hipaa_acceptance_response preference and a scheduled upload flagged
                        // true. updateAgreementViews then runs last.
                        AppPreferences.saveHipaaConsent(activity, true, activity != null ? activity.analytics : null);
                        SharedPreferences.Editor editor = IntentFactory.editPreferences(controller.activity, false);
                        if (editor != null) {
                            editor.putString("hipaa_acceptance_response", "ACCEPTED");
                            editor.apply();
                        }
                        Context ctx = controller.activity;
                        // Uses the application context rather than the activity itself.
                        ConsentResponseUploadJob.Companion.scheduleUpload(ctx != null ? ctx.getApplicationContext() : context, consentType, true, false);
                        AgreementHelper.updateAgreementViews(controller);
                        return;
                    }
                    Logger.info("User declined HIPAA");
                    Logger.info("HIPAA, User declined consent, schedule upload");
                    BaseActivity activity = controller.activity;
                    // Records the decline in the same three places as an acceptance, with false
                    // and "DECLINED".
                    AppPreferences.saveHipaaConsent(activity, false, activity != null ? activity.analytics : null);
                    SharedPreferences.Editor editor = IntentFactory.editPreferences(controller.activity, false);
                    if (editor != null) {
                        editor.putString("hipaa_acceptance_response", "DECLINED");
                        editor.apply();
                    }
                    Context ctx = controller.activity;
                    ConsentResponseUploadJob.Companion.scheduleUpload(ctx != null ? ctx.getApplicationContext() : context, consentType, false, false);
                    AgreementHelper.updateAgreementViews(controller);
                    return;
                }
                Agreement currentAgreement = controller.agreement;
                Logger.info(Logging.message("Is agreement: ").append(currentAgreement != null ? currentAgreement.getType() : null).append(" == RWE ").append((currentAgreement != null ? currentAgreement.getType() : null) == AgreementType.RWE).toString());
                // An RWE agreement is accepted through applyRweConsent with true, without looking
                // at any checkbox or radio state.
                if ((currentAgreement != null ? currentAgreement.getType() : null) == AgreementType.RWE) {
                    Logger.info("Currently-shown agreement is RWE");
                    AgreementHelper.applyRweConsent(controller, true);
                    return;
                } else {
                    Logger.info("Currently-shown agreement is NOT HIPAA");
                    CompoundButton checkb = controller.checkbox;
                    // For other agreement types, only a present, checked checkbox counts as
                    // acceptance.
                    if (checkb != null && checkb.isChecked()) {
                        uploadCount = 0;
                    }
                    if (uploadCount == 0) {
                        // updateAgreementViews stores the accepted version and moves the screen on.
                        Logger.info("Checkbox is checked; user accepted agreement");
                        AgreementHelper.updateAgreementViews(controller);
                        return;
                    } else {
                        Logger.info("Checkbox is not checked; user did not accept agreement. Showing dialog");
                        // Stays null when the controller has no activity.
                        Resources app_res = null;
                        androidx.appcompat.app.AppCompatActivity act = controller.activity;
                        if (act != null) {
                            app_res = act.getResources();
                        }
                        // The button labels are stored on the controller first and then read back
                        // into okRes and cancelRes for the dialog.
                        controller.positiveButtonRes = R.string.accept;
                        controller.negativeButtonRes = R.string.cancel;
                        AgreementDialogAction dialog_listener = new AgreementDialogAction(controller, app_res, controller);
                        BaseActivity activity = controller.activity;
                        boolean isHipaa = AgreementHelper.isHipaaAgreement(controller.agreement);
                        int okRes = controller.positiveButtonRes;
                        int cancelRes = controller.negativeButtonRes;
                        AgreementDialogListener innerListener = new AgreementDialogListener(dialog_listener);
                        View checkboxView = AlertDialogs.inflateDialogLayout(activity, R.layout.view_agreement_checkbox);
                        // Shows the dialog with the agreement checkbox layout and Accept and
                        // Cancel buttons, and keeps the result of b() in controller.dialog.
                        controller.dialog = AlertDialogs.buildDialog(5, activity, isHipaa, null, null, okRes, cancelRes, 0, null, checkboxView, innerListener, null, null, 124800).b();
                        return;
                    }
                }
            }
            case 16: {
                DatePagerFragment dialog = (DatePagerFragment) this.target;
                // Moves forward one day from dateSource's current date. Unlike case 12, there is
                // no null check here.
                dialog.showDate(dialog.dateSource.getDate().plusDays(1));
                return;
            }
            default: {
                TimePickerDialog dialog = (TimePickerDialog) this.target;
                int versionCode = TimePickerDialog.HOUR_INDEX;
                // Vibrates first. Then it cancels the underlying Dialog if there is one.
                dialog.tryVibrate();
                Dialog dialogView = dialog.getDialog();
                if (dialogView != null) {
                    dialogView.cancel();
                    return;
                }
                return;
            }
        }
    }
}
