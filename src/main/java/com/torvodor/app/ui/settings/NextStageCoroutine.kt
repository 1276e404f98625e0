/*
 * Picks and starts the next screen after the agreements flow, based on the shared App.stateStore.
 * When a network service reports a signed-in user, navigate() first moves an accountless sign-in
 * state to SIGNIN. If the exit state is LOGIN, it then waits on CoroutineUtils.checkNovoConsent,
 * which may switch the exit state to NOVO_CONSENT. Next it reads the exit state, resets it to
 * NONE, and maps it to an intent. That intent gets caller info and, except for the research
 * program, new-task and clear-task flags before the activity starts it. Because of the consent
 * check, navigate() must be called from a coroutine.
 */
package com.torvodor.app.ui.settings

import android.app.Activity
import android.content.Intent
import com.torvodor.app.core.App
import com.torvodor.app.network.NetworkService
import com.torvodor.app.ui.account.AccountBenefitsActivity
import com.torvodor.app.ui.insulinpens.InsulinPenListActivity
import com.torvodor.app.ui.setup.NameAndBirthDateActivity
import kotlinx.coroutines.coroutineScope
import unnamed.ActivitySource
import unnamed.AppState
import unnamed.ConfigKey
import unnamed.CoroutineUtils
import unnamed.ExitState
import unnamed.Logger2
import unnamed.ResetCallbackHolder
import unnamed.putCallerInfo

class NextStageCoroutine(
    private val activity: Activity,
    private val networkService: NetworkService?,
    private val activitySource: ActivitySource?,
    private val intentProvider: javax.inject.Provider<Intent>?
) {
    suspend fun navigate() {
        Logger2.debug("navigateToNextStage for state %s ", App.stateStore.state.name)

        if (networkService == null) {
            Logger2.debug("networkService is null")
        } else if (!networkService.isSignedIn()) {
            Logger2.debug("User is not logged in")
        } else {
            Logger2.debug("User is logged in")

            // An accountless sign-in becomes a plain SIGNIN only once the service confirms a
            // signed-in user, and the flag is cleared along with it.
            if (App.stateStore.state === AppState.SIGNIN_ACCOUNTLESS) {
                Logger2.debug("Current state is " + App.stateStore.state)
                App.stateStore.setFlag(false)
                App.stateStore.state = AppState.SIGNIN
            } else {
                Logger2.debug("Current state is not " + AppState.SIGNIN_ACCOUNTLESS + "; state=" + App.stateStore.state)
            }

            if (App.stateStore.exitState == ExitState.LOGIN) {
                Logger2.debug("Agreement exit state is " + App.stateStore.exitState)
                // coroutineScope suspends navigate() until the consent check returns, so the exit
                // state is settled before it is read below.
                val checkResult = coroutineScope { CoroutineUtils.checkNovoConsent(networkService, activity) }
                if (checkResult) {
                    Logger2.debug("Should show novo consent")
                    App.stateStore.exitState = ExitState.NOVO_CONSENT
                } else {
                    Logger2.debug("Should not show novo consent")
                }
            } else {
                Logger2.debug("Agreement exit state is not " + ExitState.LOGIN + "; state=" + App.stateStore.exitState)
            }
        }

        // The exit state is taken and reset to NONE before the intent is built, so a later call
        // without a new exit state falls through to the provider branch.
        val exitState = App.stateStore.exitState
        App.stateStore.exitState = ExitState.NONE

        Logger2.debug("Exiting from agreements with state %s", exitState.toString())

        // Cleared only for the research program screen, which keeps the current task
        var addNewTaskFlag = true

        val intent = when (exitState) {
            // These three states share the injected provider; with a null provider no intent
            // exists, and only the warning below is logged.
            ExitState.NONE, ExitState.LOGIN, ExitState.NOVO_CONSENT -> {
                intentProvider?.get()
            }
            ExitState.BIRTHDATE -> {
                val countryCode = App.configuration.getString(ConfigKey.CountryCode)
                Intent(activity, NameAndBirthDateActivity::class.java).let { intent ->
                    intent.putExtra("country_code", countryCode)
                    ActivitySource.withSource(intent, activitySource)
                }
            }
            ExitState.SETUP -> {
                Intent(activity, SetupWizardActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                }
            }
            ExitState.PEN_CONSENT -> {
                InsulinPenListActivity.createConsentIntent(activity)
            }
            ExitState.RESEARCH_PROGRAM -> {
                addNewTaskFlag = false
                AccountBenefitsActivity.createIntent(activity, true)
            }
        }

        if (intent != null) {
            intent.putCallerInfo(1, activity.localClassName, -1)
            // For example, PEN_CONSENT gets NEW_TASK|CLEAR_TASK and replaces the task, while
            // RESEARCH_PROGRAM opens on top of the current task.
            if (addNewTaskFlag) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            }
            activity.startActivity(intent)
        } else {
            Logger2.warn("intent is null - not starting")
        }
    }
}
