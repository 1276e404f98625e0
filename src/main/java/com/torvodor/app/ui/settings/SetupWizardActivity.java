/*
 * Walks the user through a fixed list of settings steps, showing one step's fragment at a time in
 * the container. showStep swaps in the step's fragment, resets the button, and lets that
 * fragment's validity stream drive the button's enabled state. saveStep listens for the fragment's
 * save answer and passes a true answer to DispatchAdapter(1, this). stepSubscriptions holds only
 * the current step's subscriptions and is cleared on every step change. Past the last step,
 * finishSetup starts the next screen in a fresh task and closes this one.
 */
package com.torvodor.app.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.freestylelibre.app.es.R;
import com.torvodor.app.core.App;
import com.torvodor.app.ui.common.BaseActivity;

import java.util.Arrays;
import java.util.List;

import io.reactivex.disposables.CompositeDisposable;
import unnamed.AppComponent;
import unnamed.DispatchAdapter;
import unnamed.Logger2;

/**
 * The set-up after the agreements (exit state SETUP): the settings rows welcome, trend
 * explanation and unit of measurement, one step at a time. A step's validity enables the button
 * (DispatchAdapter 2); pressing it saves the step and shows the next one (DispatchAdapter 1).
 * After the last step the screen the start-intent provider picks is started.
 */
public class SetupWizardActivity extends BaseActivity {

    /**
     * Stays -1 until onCreate shows step 0.
     */
    public int currentStep = -1;
    public Button saveButton;
    private List<SettingItem> steps;
    private SettingItem.SettingFragment currentFragment;
    private final CompositeDisposable stepSubscriptions = new CompositeDisposable();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_wizard);
        saveButton = findViewById(R.id.setup_wizard_save);
        saveButton.setOnClickListener(v -> saveStep());
        steps = createSteps(App.appComponent);
        showStep(0);
    }

    private static List<SettingItem> createSteps(AppComponent component) {
        // The unit step is seeded with the app's current unit and enabled value. Its pendingSetup
        // always answers false.
        UnitOfMeasurementSetting unitSetting = new UnitOfMeasurementSetting();
        unitSetting.enabled = component.unitValueProvider.get();
        unitSetting.unit = component.unitOfMeasurementProvider.get();
        unitSetting.pendingSetup = () -> Boolean.FALSE;
        return Arrays.asList(new WelcomeSetting(), new TrendExplanationSetting(), unitSetting);
    }

    /** Shows step number step; past the last one, the set-up ends. */
    public void showStep(int step) {
        // Clearing first disposes the previous step's validity and save subscriptions. Otherwise
        // the old fragment could still enable the button or advance the wizard.
        stepSubscriptions.clear();
        currentStep = step;
        // With three steps, showStep(3) ends the set-up instead of reading past the list.
        if (step >= steps.size()) {
            finishSetup();
            return;
        }
        SettingItem item = steps.get(step);
        // The fragment is built by class name through the fragment factory. The cast requires each
        // step's fragment class to be a SettingFragment.
        Fragment fragment = getSupportFragmentManager().getFragmentFactory()
                .instantiate(getClassLoader(), item.getFragmentClass().getName());
        currentFragment = (SettingItem.SettingFragment) fragment;
        // commitNow attaches the fragment synchronously, before its validity stream is subscribed
        // to below.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.setup_wizard_container, fragment)
                .commitNow();
        setTitle(item.getTitle());
        saveButton.setText(currentFragment.getSaveTextResId());
        // The button starts disabled and waits for the step's validity stream to turn it on.
        saveButton.setEnabled(false);
        stepSubscriptions.add(currentFragment.observeValidity().subscribe(new DispatchAdapter(2, saveButton),
                error -> Logger2.error((Throwable) error, "Setup step validity")));
    }

    private void saveStep() {
        if (currentFragment == null) {
            return;
        }
        // take(1) uses only the first answer, and filter drops false. So a failed save leaves the
        // same step shown, and the user can press again to retry.
        stepSubscriptions.add(currentFragment.observeSave().take(1).filter(saved -> saved)
                .subscribe(new DispatchAdapter(1, this), error -> Logger2.error((Throwable) error, "Setup step save")));
    }

    private void finishSetup() {
        Intent next = App.appComponent.startIntentProvider.get();
        if (next != null) {
            // NEW_TASK together with CLEAR_TASK replaces the existing task, so back does not
            // return to the wizard.
            next.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(next);
        }
        // The wizard closes even when the provider gives no intent.
        finish();
    }

    @Override
    public void onDestroy() {
        stepSubscriptions.dispose();
        super.onDestroy();
    }

    @Override
    public void applyTheme(AppComponent appComponent) {
    }
}
