/*
 * Wraps a context's in-process broadcast manager so that receivers are registered and removed
 * through one object.
 */
package unnamed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager

/** The app's in-process broadcasts (LocalBroadcastManager) for a context. */
class BroadcastBus private constructor(private val manager: LocalBroadcastManager) {

    /**
     * Receivers only get intents sent through this local manager, not system broadcasts.
     */
    fun register(receiver: BroadcastReceiver, filter: IntentFilter) = manager.registerReceiver(receiver, filter)

    fun unregister(receiver: BroadcastReceiver) = manager.unregisterReceiver(receiver)

    companion object {
        // Each call makes a new wrapper over the manager's shared instance.
        @JvmStatic
        fun of(context: Context): BroadcastBus = BroadcastBus(LocalBroadcastManager.getInstance(context))
    }
}
