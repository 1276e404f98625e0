/*
 * Only logs incoming alarms: the BLE connect timer action gets a retry warning, any other action
 * gets an unknown-action warning, and no work is started.
 */
package com.torvodor.app.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import unnamed.Logger2

class OsAlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if ("com.torvodor.app.ble_connect_timer" == intent.action) {
            Logger2.warn("[BLEM] Time to retry connection")
        } else {
            Logger2.warn("[BLEM] Unknown alarm action " + intent.action)
        }
    }

    companion object
}
