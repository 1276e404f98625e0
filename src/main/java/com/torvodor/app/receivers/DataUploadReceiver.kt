/*
 * Logs the action of each incoming broadcast and hands off to DataUploadJob.schedule, without
 * checking the action or any extras.
 */
package com.torvodor.app.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.torvodor.app.jobs.DataUploadJob
import unnamed.Logger2

class DataUploadReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        Logger2.info("Received " + intent.action)
        DataUploadJob.schedule(context)
    }
}
