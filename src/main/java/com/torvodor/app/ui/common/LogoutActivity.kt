package com.torvodor.app.ui.common

import android.app.AlertDialog
import unnamed.AppComponent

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

    companion object
}
