/*
 * Turns a view click into one of twelve screen actions, picked by the integer kind fixed at
 * construction, with target holding the object that action works on. Each branch casts target to
 * the type it expects, so pairing a kind with the wrong target only fails when the click happens.
 * Kinds 0 to 10 build dialogs, go back, launch screens, hand views to a list fragment, finish pen
 * setup or step the logbook date. Any other kind runs the agreement-decline flow, which branches
 * on update status, accountless mode, agreement type and an in-progress login flag.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.navigation.NavController;
import androidx.recyclerview.widget.RecyclerView;

import com.freestylelibre.app.es.R;
import com.torvodor.app.core.App;
import com.torvodor.app.jobs.SignOutUploadJob;
import com.torvodor.app.ui.account.AccountBenefitsActivity;
import com.torvodor.app.ui.account.AccountLoginActivity;
import com.torvodor.app.ui.apptour.AppTourActivity;
import com.torvodor.app.ui.common.BaseActivity;
import com.torvodor.app.ui.common.LogoutActivity;
import com.torvodor.app.ui.common.SwitchSensorActivity;
import com.torvodor.app.ui.help.AlarmTutorialActivity;
import com.torvodor.app.ui.help.AutomaticGlucoseTutorialActivity;
import com.torvodor.app.ui.help.EventLogActivity;
import com.torvodor.app.ui.help.SendTroubleshootingDataOptInActivity;
import com.torvodor.app.ui.insulinpens.InsulinPenListActivity;
import com.torvodor.app.ui.insulinpens.penlist.settings.insulin.IPSettingsInsulinFragment;
import com.torvodor.app.ui.insulinpens.setupcomplete.IPSetupCompleteFragment;
import com.torvodor.app.ui.logbook.LogbookListFragment;
import com.torvodor.app.ui.setup.CountrySelectionActivity;

import java.util.regex.Pattern;

import kotlin.jvm.internal.Intrinsics;

import org.joda.time.LocalDate;

public final class ClickHandler implements View.OnClickListener {
    /**
     * Selects the branch in onClick: 0 to 10 each have their own case, and every other value falls
     * to the default agreement-decline branch.
     */
    public final int kind;
    /**
     * Object the chosen branch casts and acts on. Only kind 7 tolerates null, because it checks
     * the NavController before use; the other branches fail on a null target through
     * checkNotNullParameter, getClass() or a member access.
     */
    public final Object target;

    public ClickHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        switch (kind) {
            case 0: {
                // Builds a continue/back skip confirmation and hands it to setSkipDialog; continue
                // goes to SkipClickListener, and back uses the no-op action.
                AccountBenefitsActivity benefitsActivity = (AccountBenefitsActivity) this.target;
                AccountBenefitsActivity.Companion companion = AccountBenefitsActivity.Companion;
                // Fails fast with the Kotlin parameter name when target is null; the same check
                // opens several other branches.
                Intrinsics.checkNotNullParameter(benefitsActivity, "this$0");
                benefitsActivity.setSkipDialog(AlertDialogs.createTwoButtonDialog(
                        benefitsActivity,
                        R.string.continueLabel,
                        R.string.back,
                        R.string.accountSkipDialog_title,
                        R.string.accountSkipDialog_message,
                        new SkipClickListener(benefitsActivity),
                        NoOpDialogAction.INSTANCE
                ).buildAlertDialog());
                break;
            }

            case 1: {
                // Forgot-password click: logs it, copies the trimmed contents of the email field
                // into the saved-email holder, then builds the reset dialog from that holder.
                AccountLoginActivity loginActivity = (AccountLoginActivity) this.target;
                AccountLoginActivity.Companion companion = AccountLoginActivity.Companion;
                Intrinsics.checkNotNullParameter(loginActivity, "this$0");
                loginActivity.logDiagnostic(null, "forgot password clicked");
                MutableValue<String> savedEmail = loginActivity.getSavedEmailPreference();
                // With no saved-email holder the copy is skipped, but the dialog below is still
                // built.
                if (savedEmail != null) {
                    String emailText;
                    EditText emailField = loginActivity.getEmailEditText();
                    if (emailField != null) {
                        Editable editable = emailField.getText();
                        if (editable != null) {
                            String str = editable.toString();
                            if (str != null) {
                                // Trim characters <= ' ' from both ends
                                int endIndex = str.length() - 1;
                                int startIndex = 0;
                                boolean startFound = false;
                                while (startIndex <= endIndex) {
                                    // Tests startIndex until a non-blank is found and endIndex
                                    // afterwards; comparing against 32 counts control characters
                                    // as blank too.
                                    boolean isBlank = Intrinsics.compare(str.charAt(!startFound ? startIndex : endIndex), 32) <= 0;
                                    if (!startFound) {
                                        if (!isBlank) {
                                            startFound = true;
                                            continue;
                                        }
                                        startIndex++;
                                        continue;
                                    }
                                    if (!isBlank) {
                                        break;
                                    }
                                    endIndex--;
                                }

                                emailText = str.subSequence(startIndex, endIndex + 1).toString();
                                if (emailText == null) {
                                    emailText = "";
                                }
                            } else {
                                // A null field, text or string stores an empty address rather than
                                // leaving the previous saved value in place.
                                emailText = "";
                            }
                        } else {
                            emailText = "";
                        }
                    } else {
                        emailText = "";
                    }

                    savedEmail.set(emailText);
                }

                // Reads the holder again, so the dialog gets the value just stored, along with the
                // network service, the app-wide connectivity provider and the scope from
                // AgreementHelper.getLifecycleScope.
                loginActivity.setDialogForgotPassword(AlertDialogs.createPasswordResetDialog(
                        loginActivity,
                        loginActivity.getSavedEmailPreference(),
                        loginActivity.getNetworkService(),
                        App.appComponent.networkConnectedProvider,
                        AgreementHelper.getLifecycleScope(loginActivity)
                ).buildAlertDialog());
                break;
            }

            case 2: {
                // On the logout screen the click behaves the same as the back button.
                BaseActivity logoutActivity = (LogoutActivity) this.target;
                LogoutActivity.Companion companion = LogoutActivity.Companion;
                Intrinsics.checkNotNullParameter(logoutActivity, "this$0");
                logoutActivity.onBackPressed();
                break;
            }

            case 3: {
                // Cancelling a sensor switch logs the choice and reports false to switchListener
                // before the activity finishes.
                SwitchSensorActivity switchActivity = (SwitchSensorActivity) this.target;
                int requestCode = SwitchSensorActivity.REQUEST_CODE;
                // getClass() is used only as a null check on target.
                switchActivity.getClass();
                Logger2.info("Cancel switching sensors A");
                switchActivity.switchListener.onResult(false);
                switchActivity.finish();
                break;
            }

            case 4: {
                // Both tutorial screens, this one and kind 5, close through onBackPressed.
                AlarmTutorialActivity alarmActivity = (AlarmTutorialActivity) this.target;
                int requestCode = AlarmTutorialActivity.REQUEST_CODE;
                alarmActivity.onBackPressed();
                break;
            }

            case 5: {
                AutomaticGlucoseTutorialActivity glucoseActivity = (AutomaticGlucoseTutorialActivity) this.target;
                int requestCode = AutomaticGlucoseTutorialActivity.REQUEST_CODE;
                glucoseActivity.onBackPressed();
                break;
            }

            case 6: {
                // Opens the troubleshooting-data opt-in screen with a VIEW action. The first
                // Intent is built only to be logged, and an equal new one is started.
                BaseActivity eventLogActivity = (EventLogActivity) this.target;
                int requestCode = EventLogActivity.REQUEST_CODE;
                eventLogActivity.getClass();
                Object[] args = new Object[1];
                int optInRequestCode = SendTroubleshootingDataOptInActivity.REQUEST_CODE;
                args[0] = new Intent(eventLogActivity, SendTroubleshootingDataOptInActivity.class)
                        .setAction("android.intent.action.VIEW");
                Logger2.debug("StartingActvity: %s", args);
                eventLogActivity.startActivity(new Intent(eventLogActivity, SendTroubleshootingDataOptInActivity.class)
                        .setAction("android.intent.action.VIEW"));
                break;
            }

            case 7: {
                // Moves up one level in the navigation graph; a null controller makes the click do
                // nothing.
                NavController host = (NavController) this.target;
                InsulinPenListActivity.Companion companion = InsulinPenListActivity.Companion;
                if (host != null) {
                    host.navigateUp();
                }
                break;
            }

            case 8: {
                // Hands the long-acting list and its arrow to toggleExpansion. Both fields are
                // late-initialized, so a click before they are assigned throws an exception naming
                // the unset property.
                IPSettingsInsulinFragment settingsFragment = (IPSettingsInsulinFragment) this.target;
                RecyclerView recyclerView = settingsFragment.recyclerViewLongActing;
                if (recyclerView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("recyclerViewLongActing");
                    throw null;
                }
                ImageView arrow = settingsFragment.arrowLongActing;
                if (arrow == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("arrowLongActing");
                    throw null;
                }
                settingsFragment.toggleExpansion(recyclerView, arrow);
                break;
            }

            case 9: {
                // Pen-setup finish: disables the wizard host if present, removes selected_pen from
                // preferences, shows a snackbar on the clicked view, then starts the pen list with
                // request code 1.
                IPSetupCompleteFragment setupFragment = (IPSetupCompleteFragment) this.target;
                int initialState = IPSetupCompleteFragment.INITIAL_STATE;
                Intrinsics.checkNotNullParameter(setupFragment, "this$0");
                WizardHost wizardHost = setupFragment.getWizardHost();
                if (wizardHost != null) {
                    wizardHost.setEnabled(false);
                }

                SharedPreferences preferences = IntentFactory.getPreferences(setupFragment.requireContext(), false);
                if (preferences != null) {
                    SharedPreferences.Editor editor = preferences.edit();
                    Intrinsics.checkNotNullExpressionValue(editor, "editor");
                    editor.remove("selected_pen");
                    // apply() updates the in-memory preferences at once and writes to disk in the
                    // background, so the removal is visible before navigation begins.
                    editor.apply();
                }

                // The snackbar is anchored to the clicked view, so it must not be null.
                Intrinsics.checkNotNullExpressionValue(view, "it");
                String message = "TODO adding to db & going home/pen list";
                SnackbarHelper.showSnackbar(view, message);
                InsulinPenListActivity.Companion penListCompanion = InsulinPenListActivity.Companion;
                FragmentActivity hostActivity = setupFragment.getHostActivity();
                penListCompanion.getClass();
                Intent intent;
                // Without a host activity no Intent is built, and null is passed on for both the
                // intent and the activity.
                if (hostActivity != null) {
                    intent = new Intent(hostActivity, InsulinPenListActivity.class);
                } else {
                    intent = null;
                }

                // The same flag value is set on the country-selection intent in the default
                // branch.
                CoroutineLauncher.startActivityForResult(intent != null ? intent.setFlags(268468224) : null, setupFragment.getHostActivity(), 1);
                break;
            }

            case 10: {
                // Advances the logbook by one day and refreshes it; plusDays rolls past month
                // ends, so the last day of a month becomes the first of the next. A null date
                // stays null, and the refresh still runs.
                LogbookListFragment logbookFragment = (LogbookListFragment) this.target;
                LogbookListFragment.Companion companion = LogbookListFragment.Companion;
                Intrinsics.checkNotNullParameter(logbookFragment, "this$0");
                LocalDate selectedDate = logbookFragment.getSelectedDate();
                logbookFragment.setSelectedDate(selectedDate != null ? selectedDate.plusDays(1) : null);
                // Reads the date back after setting it, so the log shows the new day.
                Logger2.verbose(Logging.message("Moving logbook display to ").append((Object) logbookFragment.getSelectedDate()).toString());
                logbookFragment.refreshLogbook();
                break;
            }

            default: {
                // Agreement decline: the log call always runs, and everything after it, including
                // saving the agreement state, runs only when the fragment's dialogs controller is
                // not null.
                AgreementFragment agreementFragment = (AgreementFragment) this.target;
                int initialState = AgreementFragment.INITIAL_STATE;
                Intrinsics.checkNotNullParameter(agreementFragment, "this$0");
                AcceptanceController controller = agreementFragment.dialogs;
                SessionState unknownState = SessionState.UNKNOWN;
                AgreementHelper.logAgreement(null, "AgreementAcceptance.onClickDecline()");
                if (controller != null) {
                    // For an agreement update, accountless users are reset and sent to the app
                    // tour, while users with an account are asked to sign out.
                    if (controller.isUpdate) {
                        Logger2.verbose("isUpdate");
                        Boolean isAccountless = App.consentManager.isAccountless();
                        // The Boolean is null-checked before it is unboxed by the if.
                        Intrinsics.checkNotNull(isAccountless, "isAccountless");
                        if (isAccountless) {
                            Logger2.verbose("going back to splash");
                            BaseActivity activity = controller.activity;
                            Pattern pattern = DeviceHeaders.PATTERN;
                            // Clears the accountless and updating flags, the in-memory user id,
                            // the stored session and KEY_USER_TOKEN before leaving, so the app
                            // tour starts with no signed-in user.
                            App.activityTracker.setAccountless(false);
                            App.consentManager.setUpdating(false);
                            App.userId = null;
                            AppPreferences.clearSession(activity, null);
                            SharedPreferences.Editor editor = IntentFactory.getEditor(activity, true);
                            if (editor != null) {
                                SharedPreferences.Editor removed = editor.remove("KEY_USER_TOKEN");
                                if (removed != null) {
                                    removed.apply();
                                }
                            }

                            // The app-tour intent receives report_newyu_auth from app preferences,
                            // defaulting to false, and starts with request code 2.
                            CoroutineLauncher.startActivityForResult(AppTourActivity.createIntent(activity, App.appPreferences.getBoolean("report_newyu_auth", false)), activity, 2);
                        } else {
                            // Title and message become null when the controller has no activity.
                            // The dialog is shown at once, and the returned dialog is kept in
                            // signOutDialog.
                            Context titleContext = controller.activity;
                            String title = titleContext != null ? titleContext.getString(R.string.signOut) : null;
                            Context messageContext = controller.activity;
                            String explanation = messageContext != null ? messageContext.getString(R.string.agreementUpdateSignoutExplanation) : null;
                            SignOutDialogHandler handler = new SignOutDialogHandler(controller);
                            controller.signOutDialog = AlertDialogs.buildDialog(1, controller.activity, false, title, explanation, R.string.signOut, R.string.cancel, 0, null, null,
                                    new SignOutDialogAction(handler), null, null, 126340).show();
                        }
                    } else {
                        Agreement currentAgreement = controller.currentAgreement;
                        // A null current agreement counts as non-RWE and falls through to the
                        // login check.
                        if ((currentAgreement != null ? currentAgreement.getType() : null) == AgreementType.RWE) {
                            Logger2.verbose("currentAgreement.type=AgreementType.RWE");
                            AgreementHelper.applyRweConsent(controller, false);
                        } else {
                            SharedPreferences preferences = IntentFactory.getPreferences(controller.activity, false);
                            // A missing preferences object reads as false, so the
                            // country-selection path runs.
                            if (preferences != null ? preferences.getBoolean("in-progress_login", false) : false) {
                                // During an in-progress login the user state decides the target:
                                // ordinal 4 resets the session state and opens the login screen, 5
                                // resets it and opens splash, and any other value opens splash
                                // without a reset.
                                int ordinal = controller.userState.ordinal();
                                Intent intent;
                                if (ordinal != 4) {
                                    if (ordinal != 5) {
                                        intent = DeviceHeaders.createSplashIntent(controller.activity, null);
                                    } else {
                                        Logger2.verbose("logging out and going back to splash");
                                        App.consentManager.setSessionState(unknownState);
                                        intent = DeviceHeaders.createSplashIntent(controller.activity, null);
                                    }
                                } else {
                                    Logger2.verbose("logging out and going back to AccountLoginActivity");
                                    App.consentManager.setSessionState(unknownState);
                                    DeviceHeaders.createSplashIntent(controller.activity, null);
                                    AccountLoginActivity.Companion loginCompanion = AccountLoginActivity.Companion;
                                    BaseActivity loginContext = controller.activity;
                                    ActivitySource source = ActivitySource.APP_TOUR_ACTIVITY;
                                    loginCompanion.getClass();
                                    intent = AccountLoginActivity.Companion.createIntent(loginContext, R.string.normal_user_login_text, source);
                                }
                                if (intent != null) {
                                    CoroutineLauncher.startActivityForResult(intent, controller.activity, 2);
                                }
                            } else {
                                // Outside a login, declining schedules the sign-out upload job and
                                // then restarts at country selection with request code 1.
                                Logger2.verbose("agreement declined, going back to country selection activity");
                                BaseActivity activity = controller.activity;
                                Pattern pattern = DeviceHeaders.PATTERN;
                                Logger2.debug("Calling logOutAndReset; about to schedule job");
                                SignOutUploadJob.Companion.scheduleUpload(activity, false);
                                Logger2.debug("About to navigate");
                                CountrySelectionActivity.Companion countryCompanion = CountrySelectionActivity.Companion;
                                BaseActivity countryContext = controller.activity;
                                ActivitySource source = ActivitySource.ACCOUNT_LOGIN_ACTIVITY;
                                countryCompanion.getClass();
                                Intent intent = CountrySelectionActivity.Companion.createIntent(countryContext, source);
                                intent.setFlags(268468224);
                                CoroutineLauncher.startActivityForResult(intent, activity, 1);
                            }
                        }
                    }

                    // Reached from every branch above once a controller exists, so the agreement
                    // state is saved as false after any decline.
                    AppPreferences.saveAgreementState(controller.activity, false);
                }
                break;
            }
        }
    }
}
