/*
 * Walks the user through Do Not Disturb and notification-policy access before moving on to alarms.
 * onCreate shows the explanation and clears the DND-configured flag. The next button opens the
 * system notification-policy settings for a result, and onActivityResult, when it sees its own
 * request code, sets the flag, creates the notification channels and hands off to
 * onNavigationButton. That method picks the home screen or the alarm settings depending on whether
 * alarm setup is complete, and when the activity was launched with a notification-type extra it
 * forwards that extra and finishes. Up, home and title-bar back actions all go through
 * onBackPressed.
 */
package com.torvodor.app.ui.help

import android.app.NotificationManager
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.MenuItem
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.freestylelibre.app.es.R
import com.torvodor.app.ui.HomeActivity
import com.torvodor.app.ui.alarm.activity.AlarmsSettingsActivity
import com.torvodor.app.ui.common.BaseActivity
import unnamed.AppComponent
import unnamed.AppPreferences
import unnamed.CoroutineLauncher
import unnamed.GenericDialog
import unnamed.Logger2
import unnamed.TitleBarHelper
import unnamed.TokenProvider

class DoNotDisturbTutorialActivity : BaseActivity() {
    var messageView: TextView? = null
    var nextButton: Button? = null
    var disposable: GenericDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_do_not_disturb_tutorial)
        nextButton = findViewById(R.id.dnd_tutorial_button_next)
        messageView = findViewById(R.id.dnd_tutorial_message)

        val dndString = getString(R.string.dnd_message_android)

        val setLaterString = getString(R.string.dnd_message_change_setting_later)

        val message = "$dndString\n\n$setLaterString"
        // onCreate already runs on the main thread, so the text is set immediately.
        runOnUiThread { messageView?.text = message }


        // The title bar's back action calls onBackPressed, like the other up-navigation overrides
        // below.
        TitleBarHelper(this, R.string.cgm_alarms, false) {
            onBackPressed()
        }.setUp()

        // The result comes back to onActivityResult under REQUEST_CODE_NOTIFICATION_POLICY_ACCESS.
        nextButton?.setOnClickListener {
            startActivityForResult(
                Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS),
                REQUEST_CODE_NOTIFICATION_POLICY_ACCESS
            )
        }
        // Reset on every onCreate, including recreation, so the flag turns true only after the
        // user comes back from the settings screen.
        AppPreferences.setDndConfigured(this, false)
        Logger2.log("Alarm Preference: " + TokenProvider.getAlarmPreference(this))
    }

    // The screen reads nothing from the component beyond what BaseActivity injects.
    override fun applyTheme(appComponent: AppComponent) {
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses the dialog held in disposable, if one is set, so it does not outlive the
        // window.
        disposable?.dismiss()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // May be null; the log below then prints "null", and the same value is passed on to
        // createNotificationChannels.
        val notificationManager = ContextCompat.getSystemService(
            this@DoNotDisturbTutorialActivity, NotificationManager::class.java
        )
        if (requestCode == REQUEST_CODE_NOTIFICATION_POLICY_ACCESS) {
            Logger2.log("Notification Policy Result Code: $resultCode")
            Logger2.log(
                "Is Notification Policy Granted? " +
                        notificationManager?.isNotificationPolicyAccessGranted
            )
            // Both branches only log, so the flag, the channel creation and the navigation below
            // run whether or not access was granted.
            if (resultCode == RESULT_OK) {
                Logger2.log("User clicked Yes to Notification Policy. Creating All Channels.")

            } else {
                Logger2.log("User clicked No to Notification Policy. Creating All Channels.")
            }

            AppPreferences.setDndConfigured(this, true)
            Logger2.log("Alarm Preference: " + TokenProvider.getAlarmPreference(this))
            AppPreferences.createNotificationChannels(
                this@DoNotDisturbTutorialActivity, notificationManager
            )
            onNavigationButton()
        }
    }

    private fun onNavigationButton() {

        // classToStart is used only on the notification path, and destinationIntent only on the
        // normal path.
        val classToStart: Class<*>
        val destinationIntent: Intent
        if (CoroutineLauncher.isAlarmSetupComplete()) {
            classToStart = HomeActivity::class.java
            destinationIntent = HomeActivity.getStartIntent(
                this
            )
        } else {
            classToStart = AlarmsSettingsActivity::class.java
            destinationIntent = AlarmsSettingsActivity.newIntent(
                this@DoNotDisturbTutorialActivity
            )
                .putExtra("extra_go_home", true)
        }
        val bundle = intent.extras
        // The notification path builds a plain intent for the class, so it carries only the copied
        // notification extra and not the extra_go_home flag set above.
        if (bundle != null && bundle.containsKey(NOTIFICATION_TYPE)) {
            // If this activity was launched from a notification.
            val notificationIntent = Intent(
                this@DoNotDisturbTutorialActivity,
                classToStart
            )
            notificationIntent.putExtra(
                NOTIFICATION_TYPE,
                intent.getSerializableExtra(NOTIFICATION_TYPE)
            )
            Logger2.log("StartingActvity: %s", notificationIntent)
            startActivity(notificationIntent)
            // Only this path finishes the activity; the normal path leaves it on the back stack
            // beneath the next screen.
            finish()
        } else {
            // If this is the normal launch - navigate to the appropriate activity.
            Logger2.log("StartingActvity: %s", destinationIntent)
            startActivity(destinationIntent)
        }
    }

    override fun onNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * The home item is handled like back; any other item goes to the base class.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        Logger2.log("item: $item")
        Logger2.log("item id: " + item.itemId)
        Logger2.log("home id: " + android.R.id.home)
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    companion object {
        /**
         * Key of the extra that marks a launch from a notification; its value is copied as a
         * Serializable.
         */
        private const val NOTIFICATION_TYPE =
            "com.freestylelibre.app.es.extras.NOTIFICATION_TYPE"
        /**
         * Request code that ties the settings screen's result back to this activity.
         */
        private const val REQUEST_CODE_NOTIFICATION_POLICY_ACCESS = 45429
    }
}
