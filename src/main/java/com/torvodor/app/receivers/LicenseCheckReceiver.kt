/*
 * On any broadcast, asks LicenseCheckJob to schedule its work, without inspecting the intent or
 * logging anything.
 */
package com.torvodor.app.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.torvodor.app.jobs.LicenseCheckJob

class LicenseCheckReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        LicenseCheckJob.schedule(context)
    }
}
