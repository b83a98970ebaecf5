package com.vk.im.ui.bridges

import android.content.ComponentName
import com.renrero.next.MainActivity
import com.vk.core.util.AppContextHolder

/**
 * The app's screens that take the IM intents.
 */
class ImActivities {
    companion object {
        /** The host of the dialogs list, which takes "com.vk.im.ACTION_DIALOGS". */
        val dialogsComponent: ComponentName
            get() = ComponentName(AppContextHolder.context, MainActivity::class.java)
    }
}
