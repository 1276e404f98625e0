package com.torvodor.app.ui.help;

import android.app.AlertDialog;

import com.torvodor.app.ui.common.BaseActivity;

import unnamed.AppComponent;

/** The troubleshooting event log screen: its request code and the error dialog it shows. */
public class EventLogActivity extends BaseActivity {
    public static final int REQUEST_CODE = 2110;

    public AlertDialog errorDialog;

    @Override
    public void applyTheme(AppComponent appComponent) {
    }
}
