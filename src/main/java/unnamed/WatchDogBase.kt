package unnamed

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.SystemClock

/**
 * A watchdog: once started it barks when it was not petted for getBarkInterval() seconds. The bark
 * comes as a broadcast (an AlarmManager alarm carrying the intent from configureIntent) that
 * WatchDogReceiver hands to the app's WatchDogRegistry, which finds the watchdog by the intent's
 * action. After a bark the watchdog waits for the next interval again until it is stopped.
 */
abstract class WatchDogBase(context: Context) {

    private val appContext: Context = context.applicationContext ?: context

    /** What started the last bark, reported with it; null when unknown. */
    @JvmField
    var triggerContext: String? = null

    @Volatile
    var isRunning: Boolean = false
        private set

    /** Called when the watchdog barks. */
    abstract fun onBark()

    /** Called when the watchdog is stopped. */
    abstract fun onStop()

    /** Seconds without a pet before the watchdog barks. */
    abstract fun getBarkInterval(): Int

    /** Gives the bark intent its action (the watchdog's key in the registry). */
    abstract fun configureIntent(intent: Intent): Intent

    @Synchronized
    fun start() {
        isRunning = true
        schedule()
    }

    /** Resets the wait: the next bark comes a full interval from now. */
    @Synchronized
    fun pet() {
        if (isRunning) {
            schedule()
        }
    }

    @Synchronized
    fun stop() {
        if (!isRunning) {
            return
        }
        isRunning = false
        alarmManager()?.cancel(barkIntent())
        onStop()
    }

    /** Called by the registry when the bark alarm went off. */
    fun bark(trigger: String?) {
        if (!isRunning) {
            return
        }
        triggerContext = trigger
        onBark()
        pet()
    }

    private fun schedule() {
        val manager = alarmManager() ?: return
        val due = SystemClock.elapsedRealtime() + getBarkInterval() * 1000L
        manager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, due, barkIntent())
    }

    private fun alarmManager(): AlarmManager? = appContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager?

    private fun barkIntent(): PendingIntent {
        val intent = configureIntent(Intent(appContext, WatchDogReceiver::class.java))
        return PendingIntent.getBroadcast(appContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }
}
