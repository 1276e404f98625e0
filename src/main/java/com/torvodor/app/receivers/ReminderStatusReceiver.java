package com.torvodor.app.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torvodor.app.services.ReminderService;

import unnamed.Logger2;

/**
 * Wakes the reminder service: when the planned wakeup of a reminder comes (REMINDER_EXPIRED), and
 * when the clock, the time zone or the phone restarts, so that due reminders are notified and the
 * others planned again.
 */
public class ReminderStatusReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger2.debug("Reminder wakeup: %s", intent.getAction());
        ReminderService.startReminderWork(context, ReminderService.newIntent(context).setAction(intent.getAction()));
    }
}
