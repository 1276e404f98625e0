package unnamed;

import android.content.SharedPreferences;

import com.torvodor.app.core.App;

import java.lang.ref.WeakReference;

/**
 * The app's flow state: the stage the user is in (in memory, set at each start), the agreement exit
 * state (kept by ordinal under "agreement_exit_state"), whether the app is used without an account
 * (offline mode) and whether it is locked because the licence check found no valid licence.
 */
public final class ActivityTracker {
    public static final String KEY_EXIT_STATE = "agreement_exit_state";
    public static final String KEY_ACCOUNTLESS = "accountless_mode";
    public static final String KEY_LICENSE_LOCKED = "license_locked";

    public final WeakReference<App> appReference;
    public final ConsentTracker analytics;
    private volatile AppState state = AppState.UNKNOWN;

    public ActivityTracker(WeakReference<App> appReference, ConsentTracker analytics) {
        this.appReference = appReference;
        this.analytics = analytics;
    }

    private SharedPreferences preferences() {
        return PreferenceEditors.getPreferences(appReference.get(), false);
    }

    public AppState getState() {
        return state;
    }

    public void setState(AppState state) {
        Logger2.debug("App state %s -> %s", this.state, state);
        this.state = state;
    }

    public void setAppState(AppState state) {
        setState(state);
    }

    /** setState under the names the login and registration screens use. */
    public void setLoginTarget(AppState state) {
        setState(state);
    }

    public void setLoginType(AppState state) {
        setState(state);
    }

    public AppState currentState() {
        return state;
    }

    public ExitState getExitState() {
        SharedPreferences preferences = preferences();
        int ordinal = preferences != null ? preferences.getInt(KEY_EXIT_STATE, 0) : 0;
        for (ExitState value : ExitState.values()) {
            if (value.ordinal() == ordinal) {
                return value;
            }
        }
        return ExitState.NONE;
    }

    public void setExitState(ExitState exitState) {
        SharedPreferences.Editor editor = PreferenceEditors.getEditor(appReference.get(), false);
        if (editor != null) {
            editor.putInt(KEY_EXIT_STATE, exitState.ordinal());
            editor.apply();
        }
    }

    public void setAgreementState(ExitState exitState) {
        setExitState(exitState);
    }

    public boolean isAccountless() {
        SharedPreferences preferences = preferences();
        return preferences != null && preferences.getBoolean(KEY_ACCOUNTLESS, false);
    }

    public void setAccountless(boolean accountless) {
        SharedPreferences.Editor editor = PreferenceEditors.getEditor(appReference.get(), false);
        if (editor != null) {
            editor.putBoolean(KEY_ACCOUNTLESS, accountless);
            editor.apply();
        }
    }

    /** Offline mode: the app is used without an account, so nothing is uploaded. */
    public boolean isOfflineMode() {
        return isAccountless();
    }

    /** Locked: the last licence check answered that the licence is not valid. */
    public boolean isLocked() {
        SharedPreferences preferences = preferences();
        return preferences != null && preferences.getBoolean(KEY_LICENSE_LOCKED, false);
    }

    private volatile SessionState sessionState = SessionState.UNKNOWN;

    public SessionState getSessionState() {
        return sessionState;
    }

    /** Set to UNKNOWN when the user leaves the agreements for the login. */
    public void setSessionState(SessionState sessionState) {
        Logger2.debug("Session state %s -> %s", this.sessionState, sessionState);
        this.sessionState = sessionState;
    }

    /** Why the state changed: UNKNOWN makes the session be checked again. */
    public void updateSource(SessionState reason) {
        setSessionState(reason);
    }

    /** The accountless flag (cleared when an accountless sign-in becomes a full one). */
    public void setFlag(boolean accountless) {
        setAccountless(accountless);
    }

    /**
     * Records a step of the user's way. ACCOUNT_CREATE: the agreements shown next lead on to the
     * name and date of birth screen.
     */
    public void record(AppEvent event) {
        Logger2.info("App event %s", event);
        if (event == AppEvent.ACCOUNT_CREATE) {
            setExitState(ExitState.BIRTHDATE);
        }
    }

    /**
     * The consent the user is still to answer; PEN leaves the pen data-sharing consent
     * pending (pref "pending_novo_consent", read by PendingNovoAgreementCheck), NONE clears it.
     */
    public void setPending(PendingConsentType type) {
        Logger2.debug("Pending consent: %s", type);
        AppPreferences.Companion.setPendingNovoConsent(appReference.get(), type != PendingConsentType.NONE);
    }

    private volatile boolean signingOut;
    private volatile boolean updating;

    /** Set while the user confirmed a sign-out that is still being carried out. */
    public boolean isSigningOut() {
        return signingOut;
    }

    public void setSigningOut(boolean signingOut) {
        Logger2.debug("Signing out: %s", signingOut);
        this.signingOut = signingOut;
    }

    /** Set while updated agreements are being re-offered; cleared when they are declined. */
    public boolean isUpdating() {
        return updating;
    }

    public void setUpdating(boolean updating) {
        Logger2.debug("Agreement update in progress: %s", updating);
        this.updating = updating;
    }

    /** The terms of use were accepted once, but a newer version has been downloaded since. */
    public boolean needsTermsRefresh() {
        App app = appReference.get();
        if (app == null) {
            return false;
        }
        Agreement terms = new Agreement(AgreementType.TERMS_OF_USE, 0, 0, 0);
        int accepted = terms.getAcceptedVersion(app);
        return accepted > 0 && accepted < terms.getVersion(app);
    }

    /** The base screen's names: NFC tags are taken for an accountless user (isAccountless)... */
    public boolean isAccepted() {
        return isAccountless();
    }

    /** ...and the agreement re-check waits while the terms need a refresh (needsTermsRefresh). */
    public boolean isRequired() {
        return needsTermsRefresh();
    }
}
