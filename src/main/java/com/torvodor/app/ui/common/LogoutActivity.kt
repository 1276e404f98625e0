package com.torvodor.app.ui.common

import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import com.freestylelibre.app.es.R
import unnamed.AppComponent
import unnamed.ClickActionListener
import unnamed.ClickHandler

/**
 * The sign-out screen: its sign-out button (ClickActionListener 5) asks for confirmation in
 * signOutDialog, its back button (ClickHandler 2) leaves.
 */
class LogoutActivity : BaseActivity() {
    @JvmField
    var signOutDialog: AlertDialog? = null

    /** BaseActivity injects the fields this screen reads. */
    override fun applyTheme(appComponent: AppComponent) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.logout_activity)
        findViewById<View>(R.id.logout_signOut).setOnClickListener(ClickActionListener(5, this))
        findViewById<View>(R.id.logout_back).setOnClickListener(ClickHandler(2, this))
    }

    companion object
}
