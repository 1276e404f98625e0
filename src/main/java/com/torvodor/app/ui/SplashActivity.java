/*
 * Launches whatever intent the app-wide start-intent provider returns, with transition animations
 * turned off.
 */
package com.torvodor.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.torvodor.app.core.App;

import unnamed.IntentProvider;
import unnamed.Logger2;
import unnamed.ResetCallbackHolder;

public class SplashActivity extends Activity {

    public ResetCallbackHolder<Intent> startIntentProvider;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        super.onCreate(savedInstanceState);

        IntentProvider intentProvider = App.appComponent.startIntentProvider;
        startIntentProvider = intentProvider;

        Intent newIntent = (Intent) intentProvider.get();
        Logger2.debug("StartingActivity: %s", newIntent);

        // Calling this both before and after startActivity suppresses the default transition for
        // the hand-off.
        overridePendingTransition(0, 0);
        startActivity(newIntent);
        overridePendingTransition(0, 0);
    }
}
