package unnamed

import android.app.NotificationManager
import android.content.Context

/** Access to the system notification service. */
class NotificationHelper(context: Context) {
    val notifier: NotificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
}
