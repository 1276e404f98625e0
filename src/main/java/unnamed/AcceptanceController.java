package unnamed;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.torvodor.app.network.NetworkService;
import com.torvodor.app.ui.settings.AgreementView;

import java.util.ArrayList;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineScope;

/**
 * Everything one shown agreement needs while the user reads, accepts or declines it: the screen,
 * the agreement and its views, the version being shown, the dialogs it opened and where the user
 * came from. The agreement screen builds one for each agreement fragment; the accept and decline
 * buttons and AgreementHelper act on it.
 */
public final class AcceptanceController {
    public final AgreementView activity;
    /** The agreement screen's scope: loading the document runs in it. */
    public final CoroutineScope scope;
    public final WebView webView;
    public final CheckBox checkBox;
    public final TextView textView;
    public final RadioGroup radioGroup;
    /** checkBox and radioGroup under the names the accept button's handler reads. */
    public final CheckBox checkbox;
    public final RadioGroup consentGroup;
    /** The radio button that means "accept" in the HIPAA choice. */
    public final RadioButton acceptButton;
    public final int index;
    public final Agreement agreement;
    /** agreement, under the name the decline button's handler reads. */
    public final Agreement currentAgreement;
    public final AgreementManager session;
    public final NetworkService network;
    public final String appLocale;
    public final String anchor;
    public final AlertDialog updateDialog;
    public final boolean isUpdate;
    public final ArrayList<Integer> pendingVersions;
    public final Provider<Intent> intentLauncher;
    /** Told when the agreement was accepted, so the screen moves on. */
    public final AgreementFragment.OnNextClickedListener listener;
    public final AgreementFragment.OnNextClickedListener acceptanceCallback;
    /** Where the agreement screen was opened from. */
    public final ActivitySource userState;

    /** The version of the document shown, as the document service gave it. */
    public int agreementVersion;
    public AlertDialog progressDialog;
    /** The acceptance dialog (the agreement checkbox dialog); Kotlin reads it as acceptanceDialog. */
    public AlertDialog dialog;
    public AlertDialog storageFullDialog;
    public AlertDialog signOutDialog;
    public int positiveButtonRes;
    public int negativeButtonRes;

    /** The agreement screen this controller serves; set once the fragment built it. */
    public AgreementFragment fragment;

    /** The accept button: the agreement's answer is recorded (see ClickActionListener, kind 15). */
    public void acceptAgreement(android.view.View view) {
        new ClickActionListener(15, fragment).onClick(view);
    }

    /** Records the research (RWE) choice of this agreement screen (see AgreementHelper.applyRweConsent). */
    public void applyRweConsent(boolean isOptIn) {
        AgreementHelper.applyRweConsent(this, isOptIn);
    }

    /** The loading dialog (progressDialog), under the name AgreementHelper uses. */
    public AlertDialog getLoadingDialog() {
        return progressDialog;
    }

    public void setLoadingDialog(AlertDialog dialog) {
        progressDialog = dialog;
    }

    /** The acceptance dialog, under the name AgreementHelper uses. */
    public AlertDialog getAlertDialog() {
        return dialog;
    }

    /** The acceptance dialog, under the name the agreement fragment uses. */
    public AlertDialog getAcceptanceDialog() {
        return dialog;
    }

    public AcceptanceController(AgreementView activity, WebView webView, CheckBox checkBox, TextView textView,
                                RadioGroup radioGroup, RadioButton acceptButton, int index, Agreement agreement,
                                AgreementManager session, NetworkService network, String appLocale, String anchor,
                                AlertDialog updateDialog, boolean isUpdate, ArrayList<Integer> pendingVersions,
                                Provider<Intent> intentLauncher, AgreementFragment.OnNextClickedListener listener,
                                AgreementFragment.OnNextClickedListener acceptanceCallback, ActivitySource userState) {
        this.activity = activity;
        this.scope = activity;
        this.webView = webView;
        this.checkBox = checkBox;
        this.checkbox = checkBox;
        this.textView = textView;
        this.radioGroup = radioGroup;
        this.consentGroup = radioGroup;
        this.acceptButton = acceptButton;
        this.index = index;
        this.agreement = agreement;
        this.currentAgreement = agreement;
        this.session = session;
        this.network = network;
        this.appLocale = appLocale;
        this.anchor = anchor;
        this.updateDialog = updateDialog;
        this.isUpdate = isUpdate;
        this.pendingVersions = pendingVersions;
        this.intentLauncher = intentLauncher;
        this.listener = listener;
        this.acceptanceCallback = acceptanceCallback;
        this.userState = userState;
    }
}
