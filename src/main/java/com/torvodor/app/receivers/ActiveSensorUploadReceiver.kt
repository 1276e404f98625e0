/*
 * Reacts to every broadcast it receives, whatever its action, by logging the action and asking
 * ActiveSensorUploadJob to schedule its work.
 */
package com.torvodor.app.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.torvodor.app.jobs.ActiveSensorUploadJob
import unnamed.Logger2

class ActiveSensorUploadReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        Logger2.info("Received " + intent.action)
        ActiveSensorUploadJob.schedule(context)
    }
}
