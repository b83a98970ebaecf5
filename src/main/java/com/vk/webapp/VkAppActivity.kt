package com.vk.webapp

import android.content.DialogInterface
import android.support.v7.widget.PopupMenu
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.ImageButton
import com.vk.core.util.ToastUtils
import com.vk.im.api.exceptions.VKApiExecutionException
import com.vk.menu.MenuAppsCache
import com.vk.toggle.FeatureToggles
import com.vk.toggle.Features
import com.vk.webapp.helpers.VkAppsErrors
import com.renrero.next.R
import com.renrero.next.data.ApiApplication
import com.renrero.next.utils.L
import io.reactivex.functions.Consumer
import org.json.JSONObject

class SetApplicationHandler(private val activity: VkAppActivity) : Consumer<ApiApplication> {
    override fun accept(t: ApiApplication) {
        activity.application = t
        activity.updateView()
    }
}

object ApplicationErrorLogger : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        L.d(t)
    }
}

// On an API error the apps menu is reloaded; a code of -1 means no network
object AppsMenuErrorHandler : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        if (t is VKApiExecutionException) {
            // Code -1 shows a network toast and skips the reload.
            if (t.code == -1) {
                ToastUtils.showToast(R.string.common_network_error)
                return
            }
            MenuAppsCache.INSTANCE.reload()
            return
        }
        // Errors that are not API errors are only printed.
        t.printStackTrace()
    }
}

object FavoriteAddedToast : Runnable {
    override fun run() {
        ToastUtils.showToast(R.string.vk_apps_service_added_to_favorites)
    }
}

object FavoriteRemovedToast : Runnable {
    override fun run() {
        ToastUtils.showToast(R.string.vk_apps_service_removed_from_favorites)
    }
}

class ApplyThemeRunnable(private val activity: VkAppActivity, private val level: Int?, private val theme: String?) : Runnable {

    override fun run() {
        // The level is set before light or dark is chosen. Any theme other than "light", null
        // included, enables dark.
        activity.themeController.theme = level
        if (theme == "light") {
            activity.themeController.enableLight()
        } else {
            activity.themeController.enableDark()
        }
    }

}

class CloseClickListener(private val activity: VkAppActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        activity.finish()
    }
}


class OverflowMenuClickListener(private val activity: VkAppActivity, private val button: ImageButton) : View.OnClickListener {
    override fun onClick(s: View?) {
        val popup = PopupMenu(activity.context!!, button, Gravity.END, 0, R.style.MenuPopup)
        popup.inflate(R.menu.ui_connection)
        // Uninstall is offered only for installed apps.
        popup.menu.findItem(R.id.uninstall_app).isVisible = activity.application.installed
        popup.menu.findItem(R.id.about_service).isVisible = FeatureToggles.isEnabled(Features.Type.VK_APPS_ABOUT_SERVICE_ENABLED)
        // Both titles reflect the current state, so each item offers the opposite action.
        popup.menu.findItem(R.id.favorite).title = activity.getString(if (!activity.isFavorite) R.string.vk_apps_add_to_favorite else R.string.vk_apps_remove_from_favorites)
        popup.menu.findItem(R.id.app_notifications_switch).title = activity.getString(if (!activity.isNotificationsEnabled) R.string.vk_apps_allow_notifications else R.string.vk_apps_disable_notifications)
        popup.setOnMenuItemClickListener(MenuItemClickListener())
        popup.show()
    }

    private inner class MenuItemClickListener : PopupMenu.OnMenuItemClickListener {
        /**
         * Popup items reuse the activity's options handling. Its return value tells the popup
         * whether the item was consumed.
         */
        override fun onMenuItemClick(item: MenuItem): Boolean = activity.onOptionsItemSelected(item)
    }
}

class UninstallDialogListener(private val activity: VkAppActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        activity.uninstall()
    }
}

class UninstallHandler(private val activity: VkAppActivity) : Consumer<Boolean> {
    override fun accept(t: Boolean) {
        // A false result does nothing: no toast and the activity stays open.
        if (t) {
            ToastUtils.showToast(R.string.vk_apps_uninstalled)
            MenuAppsCache.INSTANCE.reload()
            activity.finish()
            activity.updateView()
        }
    }

}

object ErrorLogger : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        L.d(t)
    }
}

class NotificationsStateHandler(private val activity: VkAppActivity) : Consumer<Boolean> {
    override fun accept(t: Boolean) {
        activity.isNotificationsEnabled = t
    }
}

object ThrowableLogger : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        L.d(t)
    }
}

class GetUserInfoErrorHandler(private val activity: VkAppActivity) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        activity.getSender().sendEvent("VKWebAppGetUserInfoFailed", VkAppsErrors.toJson(t))
    }
}

class AppsGetResponseHandler(private val activity: VkAppActivity) : Consumer<JSONObject> {
    override fun accept(t: JSONObject) {
        val response = t.optJSONArray("response")
        // A missing "response" passes null to parseApp. An empty array makes get(0) throw
        // JSONException, and a non-object element fails the cast.
        activity.getSender().dispatchEvent(activity.parseApp(response?.get(0) as JSONObject?))
    }
}

class StringResultHandler internal constructor(private val activity: VkAppActivity, private val method: String) : Consumer<String> {
    override fun accept(value: String) {
        // The argument order here is value then method.
        activity.getSender().dispatchEvent(activity.buildResponse(value, method))
    }

}

class CallApiErrorHandler(private val activity: VkAppActivity) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        activity.getSender().sendEvent("VKWebAppCallAPIMethodFailed", VkAppsErrors.toJson(t))
    }
}

class ShareResultHandler(private val activity: VkAppActivity) : Consumer<String?> {
    override fun accept(s: String?) {
        // The share result event is sent with an empty object whatever the string is. The
        // disposable is cleared once the share completes.
        activity.getSender().sendEvent("VKWebAppShareResult", JSONObject())
        activity.onShared()
        activity.disposable = null
    }

}

class EnableGoBack(private val activity: VkAppActivity) : Function0<Unit> {
    override fun invoke() {
        // Does nothing while goBackController is null.
        activity.goBackController?.setFlag(true)
    }
}

class DisableGoBack(private val activity: VkAppActivity) : Function0<Unit> {
    override fun invoke() {
        activity.goBackController?.setFlag(false)
    }
}
