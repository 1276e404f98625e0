/*
 * Asks for the parent's password so that AccountProfileUpdateActivity can send a minor's profile
 * change. onCreate sets a cancelled result before anything else, then finds the views, starts with
 * the submit button disabled, and attaches PasswordTextWatcher to the field. Submit and
 * forgot-password go to the shared account listeners. setupLayout always uses the parent password
 * layout and hides the header, and onDestroy dismisses any open dialog.
 */
package com.torvodor.app.ui.account

import android.app.AlarmManager
import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText

import com.freestylelibre.app.es.R
import com.torvodor.app.network.NetworkService

import unnamed.AccountButtonListener
import unnamed.AccountClickListener
import unnamed.AppComponent
import unnamed.AppComponentImpl
import unnamed.DialogUtils
import unnamed.MutableValue
import unnamed.PasswordResetModel
import unnamed.PasswordTextWatcher
import unnamed.ResetCallbackHolder
import unnamed.ViewUtils

/**
 * Prompts the user to enter the parent's password.
 */
class ParentPasswordActivity: AccountActivity() {
    @JvmField var passwordField: EditText? = null
    @JvmField var submitButton: Button? = null
    @JvmField var forgotPasswordButton: Button? = null

    @JvmField var loadingDialog: AlertDialog? = null
    @JvmField var progressDialog: AlertDialog? = null
    @JvmField var errorDialog: AlertDialog? = null
    @JvmField var passwordStore: PasswordResetModel<String>? = null
    @JvmField var networkAvailable: ResetCallbackHolder<Boolean>? = null
    @JvmField var networkService: NetworkService? = null
    @JvmField var logTag = "ParentPasswordActivity"

    /**
     * As on the profile screen, a null component leaves every injected field null.
     */
    override fun injectDependencies(autoComp: AppComponent?) {
        if (autoComp != null) {
            val component = autoComp as AppComponentImpl
            analytics = component.analyticsProvider.get()
            appDatabase = component.appDatabaseProvider.get()
            timeSource = component.timeSourceProvider.get()
            val alarmManager: AlarmManager = component.alarmManagerProvider.get()
            accountRepository = component.accountRepositoryProvider.get()
            passwordStore = component.savedEmailPreferenceProvider.get()
            networkAvailable = component.networkAvailable
            networkService = component.networkServiceProvider.get()
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupLayout(0, 0)

        initActionBar()

        // The caller submits only on RESULT_OK, so a back press or an early finish sends no
        // change.
        setResult(RESULT_CANCELED)

        // Set up the next button
        passwordField = findViewById(R.id.password) as EditText?
        submitButton = findViewById(R.id.submit) as Button?
        forgotPasswordButton = findViewById(R.id.forgotPassword) as Button?

        submitButton?.let { ViewUtils.disable(it) }
        submitButton?.setOnClickListener(AccountClickListener(2, this))

        forgotPasswordButton?.setOnClickListener(AccountButtonListener(2, this))

        // Validate the fields as the user types
        passwordField?.addTextChangedListener(PasswordTextWatcher(this))
    }

    public override fun onDestroy() {

        // loadingDialog is passed as it is, null included, while the other two dialogs are checked
        // first.
        DialogUtils.dismissQuietly(loadingDialog)
        progressDialog?.let { DialogUtils.dismissQuietly(it) }
        errorDialog?.let { DialogUtils.dismissQuietly(it) }

        cleanUp(logTag)

        super.onDestroy()
    }

    override fun getLogTag(): String {
        return logTag
    }

    override fun setupLayout(messageResId: Int, contentResId: Int) {
        // Both arguments are ignored: the base setup always gets this screen's layout, and the
        // header is hidden after it.
        super.setupLayout(0, R.layout.parent_password_activity)
        getBinding().header.visibility = View.GONE
    }

    companion object {
        /** Result extra: the parent's password typed on this screen. */
        const val EXTRA_PASSWORD = "password"
    }
}
