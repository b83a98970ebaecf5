package receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.vk.debug.time.ServerTimeProvider

/** Keeps the server time right when the device clock or time zone is changed. */
class TimeChangedReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) = ServerTimeProvider.resyncOnClockChange()
}
