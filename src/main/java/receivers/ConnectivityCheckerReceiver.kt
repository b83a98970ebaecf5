package receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.vk.debug.time.ServerTimeProvider

/** Syncs the server time once the network is back. */
class ConnectivityCheckerReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) = ServerTimeProvider.startNetworkWatch(context)
}
