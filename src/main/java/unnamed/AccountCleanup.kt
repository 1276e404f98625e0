package unnamed

import android.content.Context
import com.torvodor.app.core.App
import com.torvodor.app.core.alarms.AlarmsManager
import com.torvodor.app.database.AppDatabaseImpl
import com.torvodor.app.network.NetworkService

/** The local wipe when the phone passes to another account. */
object AccountCleanup {

    /** Switches the glucose alarms off and drops the alarm state of the previous user. */
    @JvmStatic
    fun cancelAlarms(context: Context, alarmsManager: AlarmsManager) {
        Logger2.info("Clearing the alarms of %s", context.javaClass.simpleName)
        alarmsManager.setAlarmEnabled(2, false)
        alarmsManager.setAlarmEnabled(3, false)
        alarmsManager.setAlarmEnabled(5, false)
        alarmsManager.reset()
    }

    /**
     * Empties the local database (notes, readings, reminders, pens, upload state). The account
     * values kept by the network service are not touched: they belong to the account now signed
     * in.
     */
    @JvmStatic
    fun clearAccountData(context: Context, service: NetworkService) {
        Logger2.info("Clearing local account data; signed in: %b", service.isSignedIn())
        val database = App.fromContext(context)?.appDatabase as? AppDatabaseImpl
        database?.databaseHelper?.clearAll()
    }
}
