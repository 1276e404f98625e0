/*
 * Runs the intro tour screen. onCreate binds the views, hides the main content while a Lottie logo
 * animation plays, styles the sign-in prompt, and connects a ViewPager2 of tour pages to a dot
 * indicator. When the launching intent carries the auth-error extra that createIntent sets, it
 * also resets a stored preference and shows an error dialog so the user signs in again.
 * Dependencies arrive through injectDependencies, which copies them from the component into
 * inherited fields. The nested listener reveals a view the first time an animator it is attached
 * to starts.
 */
package com.torvodor.app.ui.apptour;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.viewpager2.widget.ViewPager2;

import com.airbnb.lottie.LottieAnimationView;
import com.freestylelibre.app.es.R;
import com.torvodor.app.core.App;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

import java.util.regex.Pattern;

import unnamed.AccountBaseActivity;
import unnamed.ActivationException;
import unnamed.AppComponent;
import unnamed.AppComponentImpl;
import unnamed.AppTourPagerAdapter;
import unnamed.ClickActionListener;
import unnamed.ErrorDialogHelper;
import unnamed.Logger2;
import unnamed.LogoAnimationListener;
import unnamed.ViewClickListener;

public class AppTourActivity extends AccountBaseActivity {
    public ViewPager2 viewPager;
    public DotsIndicator pageIndicator;
    public LottieAnimationView logoAnimation;
    public LottieAnimationView curtainAnimation;
    public View mainContent;
    public View signInContent;
    public View getStartedButton;
    public Button signInButton;
    public AnimatorSet introAnimatorSet;
    public AnimatorSet curtainAnimatorSet;
    /**
     * Only controls whether the two animator sets are created in onCreate; when it is false they
     * stay null.
     */
    public boolean animationsEnabled = true;
    /**
     * Matches a single whitespace character; onCreate replaces every match in the sign-in link
     * text.
     */
    public static final Pattern WHITESPACE = Pattern.compile("\\s");

    /** Makes the given view visible as soon as the animation starts. */
    public static final class ShowOnAnimationStartListener implements Animator.AnimatorListener {
        public final View view;

        public ShowOnAnimationStartListener(View view) {
            this.view = view;
        }

        @Override // android.animation.Animator.AnimatorListener
        public final void onAnimationStart(Animator animator) {
            // Visibility 0 is View.VISIBLE. Removing the listener inside its own callback makes it
            // one-shot, so starting the same animator again later does not touch the view.
            this.view.setVisibility(0);
            animator.removeListener(this);
        }

        @Override // android.animation.Animator.AnimatorListener
        public final void onAnimationEnd(Animator animator) {
        }

        @Override // android.animation.Animator.AnimatorListener
        public final void onAnimationCancel(Animator animator) {
        }

        @Override // android.animation.Animator.AnimatorListener
        public final void onAnimationRepeat(Animator animator) {
        }
    }
    /**
     * Opens the tour as the only activity in a new task. A null context returns null, so callers
     * must check. The auth-error extra is added only when displayAuthError is true, and onCreate
     * reads a missing extra as false.
     */
    public static Intent createIntent(Context context, boolean displayAuthError) {
        if (context == null) {
            return null;
        }
        Intent intent = new Intent(context, AppTourActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (displayAuthError) {
            intent.putExtra("display_auth_error", true);
        }
        return intent;
    }

    @Override
    public final void injectDependencies(AppComponent dependencies) {
        // The cast means any component other than AppComponentImpl fails here with a
        // ClassCastException. Fields filled through get() hold instances fetched now, while
        // navigatorProvider, nextIntentProvider and uploaderProvider keep the providers themselves
        // for later lookups.
        AppComponentImpl component = (AppComponentImpl) dependencies;
        this.sessionManager = component.sessionManagerProvider.get();
        this.database = component.databaseProvider.get();
        this.settings = component.settingsProvider.get();
        this.syncManager = component.syncManagerProvider.get();
        this.navigatorProvider = component.navigatorProvider;
        this.appConfigRepository = component.appConfigRepositoryProvider.get();
        this.alertScheduler = component.alertSchedulerProvider.get();
        this.notificationHelper = component.notificationHelperProvider.get();
        this.permissionChecker = component.permissionCheckerProvider.get();
        this.nextIntentProvider = component.nextIntentProvider;
        this.uploaderProvider = component.uploaderProvider;
        this.networkMonitor = component.networkMonitorProvider.get();
        this.connectivityChecker = component.connectivityCheckerProvider.get();
        this.appState = component.appStateProvider.get();
        AlarmManager manager = component.alarmManagerProvider.get();
        this.analytics = component.analyticsProvider.get();
        this.featureFlags = component.featureFlagsProvider.get();
        this.userRepository = component.userRepositoryProvider.get();
        this.authManager = component.authManagerProvider.get();
        this.accountRepository = component.userRepositoryProvider.get();
    }

    @Override // android.app.Activity
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.apptour_activity);
        this.viewPager = (ViewPager2) findViewById(R.id.appTourPager);
        this.pageIndicator = (DotsIndicator) findViewById(R.id.pageIndicator);
        this.logoAnimation = (LottieAnimationView) findViewById(R.id.abbottLogoAnimation);
        this.curtainAnimation = (LottieAnimationView) findViewById(R.id.appTourCurtainAnimation);
        this.mainContent = findViewById(R.id.main_app_tour_content);
        this.signInContent = findViewById(R.id.sign_in_content);
        this.getStartedButton = findViewById(R.id.getStartedNow);
        this.signInButton = (Button) findViewById(R.id.signIn);
        this.getStartedButton.setOnClickListener(new ViewClickListener(5, this));
        this.signInButton.setOnClickListener(new ClickActionListener(4, this));
        if (this.animationsEnabled) {
            this.introAnimatorSet = new AnimatorSet();
            this.curtainAnimatorSet = new AnimatorSet();
        }
        // Visibility 4 is View.INVISIBLE: the content keeps its layout space but is not drawn
        // while the logo animation runs.
        this.mainContent.setVisibility(4);
        this.logoAnimation.setScaleType(ImageView.ScaleType.FIT_CENTER);
        final LottieAnimationView lottieAnimationView = this.logoAnimation;
        // The listener is handed this activity; onDestroy removes it again.
        lottieAnimationView.addAnimatorListener(new LogoAnimationListener(this));
        this.logoAnimation.playAnimation();
        String string = getString(R.string.alreadyHaveAccountPromptText);
        String string2 = getString(R.string.signInLinkText);
        // Non-breaking spaces keep the sign-in link on one line
        String replaceAll = WHITESPACE.matcher(string2).replaceAll("\u00a0");
        // The single space joins prompt and link. For example, a 10-character prompt and a
        // 7-character link give an 18-character string, and the spans below cover indices 11 up to
        // 18, so only the link is styled.
        SpannableString spannableString = new SpannableString(string + " " + replaceAll);
        Typeface createFromAsset = Typeface.createFromAsset(getAssets(), "fonts/SourceSansPro-Semibold.ttf");
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.theme_primary_text_accent, getTheme()));
        // Size 20 with dip set to true is measured in density-independent pixels, so the link
        // keeps its size across screen densities.
        AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(20, true);
        // Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at either end of the range
        // would not take on the style.
        spannableString.setSpan(createFromAsset, string.length() + 1, string.length() + 1 + replaceAll.length(), 33);
        spannableString.setSpan(foregroundColorSpan, string.length() + 1, string.length() + 1 + replaceAll.length(), 33);
        spannableString.setSpan(absoluteSizeSpan, string.length() + 1, string.length() + 1 + replaceAll.length(), 33);
        this.signInButton.setText(spannableString);
        this.viewPager.setAdapter(new AppTourPagerAdapter(this, this, getResources()));
        // The adapter is set first so the indicator can read the page count when it is attached.
        this.pageIndicator.setViewPager2(this.viewPager);
        if (getIntent().getBooleanExtra("display_auth_error", false)) {
            Logger2.info("Requesting user sign in again because of auth issue");
            // The preference write uses apply, which returns at once and saves in the background,
            // so the dialog is shown without waiting for disk.
            SharedPreferences.Editor edit = App.appPreferences.edit();
            edit.putBoolean("report_newyu_auth", false);
            edit.apply();
            ErrorDialogHelper.showDefaultErrorDialog(this, new ActivationException(ActivationException.ActivationErrorType.NS_INVALID_TOKEN), null);
        }
        // Runs on every creation, so the analytics account type is reset to the literal
        // placeholder whether or not an auth error was shown.
        this.analytics.setUserProperty("account_type", "(not set)");
    }

    @Override // android.app.Activity
    public final void onDestroy() {
        // The logo listener holds this activity, so it is detached before destruction to stop
        // callbacks into a destroyed screen.
        this.logoAnimation.removeAllAnimatorListeners();
        super.onDestroy();
    }
}
