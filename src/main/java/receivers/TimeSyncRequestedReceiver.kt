package receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.vk.debug.time.ServerTimeProvider

/** The repeating alarm's sync of the server time. */
class TimeSyncRequestedReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) = ServerTimeProvider.startNetworkWatch(context)
}
