/*
 * Shows one app of the apps catalog in a fragment: a bar with a close button, the title and an
 * overflow menu sits above the page's WebView, and a JavaScript bridge serves the page. Behaviour
 * is split into small Consumer, Runnable and listener classes that call back into the fragment's
 * public members, so state such as application, isFavorite, isNotificationsEnabled and disposable
 * lives in the fragment. Bridge methods either start an API request, whose handler later sends a
 * result event through getSender(), or post view work to the WebView. Builder must supply the app
 * argument, and the bar, title and go-back controller exist only after onCreateView.
 */
package com.vk.webapp

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.PopupMenu
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import com.vk.api.apps.AppsAddToFavorites
import com.vk.api.apps.AppsDeleteFromFavorites
import com.vk.api.base.ApiRequest
import com.vk.core.fragments.BaseFragment2
import com.vk.core.util.ToastUtils
import com.vk.im.api.exceptions.VKApiExecutionException
import com.vk.menu.MenuAppsCache
import com.vk.toggle.FeatureToggles
import com.vk.toggle.Features
import com.vk.navigation.NavigationBuilder
import com.vk.webapp.commands.VkUiCommandsController
import com.vk.webapp.helpers.GoBackController
import com.vk.webapp.helpers.VkAppsErrors
import com.renrero.next.R
import com.renrero.next.api.apps.AppsDelete
import com.renrero.next.data.ApiApplication
import com.renrero.next.utils.L
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import org.json.JSONObject

/**
 * Replaces the fragment's app with the one received and redraws the title from it; updateView
 * leaves the title alone until onCreateView has built it.
 */
class SetApplicationHandler(private val activity: VkAppActivity) : Consumer<ApiApplication> {
    override fun accept(t: ApiApplication) {
        activity.application = t
        activity.updateView()
    }
}

/**
 * Only logs the error through L, and the page gets no failure event from it.
 */
object ApplicationErrorLogger : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        L.d(t)
    }
}

// On an API error the apps menu is reloaded; a code of -1 means no network
object AppsMenuErrorHandler : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        if (t is VKApiExecutionException) {
            if (t.code == -1) {
                ToastUtils.showToast(R.string.common_network_error)
                return
            }
            MenuAppsCache.reload()
            return
        }
        // Errors that are not API errors show no message and are only printed.
        t.printStackTrace()
    }
}

/**
 * Shown after a favourite is added; onOptionsItemSelected picks between this and
 * FavoriteRemovedToast by the same flag it sent.
 */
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

/**
 * Applies a page's view settings on the UI thread. The level is stored as given, which may be
 * null, and any style other than exactly "light", null included, turns the bar dark.
 */
class ApplyThemeRunnable(private val activity: VkAppActivity, private val level: Int?, private val theme: String?) : Runnable {

    override fun run() {
        activity.themeController.theme = level
        if (theme == "light") {
            activity.themeController.enableLight()
        } else {
            activity.themeController.enableDark()
        }
    }

}

/**
 * Closes the screen and ignores the clicked view, which lets VKWebAppClose call it with the
 * WebView.
 */
class CloseClickListener(private val activity: VkAppActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        activity.finish()
    }
}


/**
 * Builds a fresh popup on every click so its items match the current state. Uninstall appears only
 * for an installed app and about only when its feature toggle is on. The favourite and
 * notification titles offer the opposite of isFavorite and isNotificationsEnabled: with isFavorite
 * false, the item reads add to favourites.
 */
class OverflowMenuClickListener(private val activity: VkAppActivity, private val button: ImageButton) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Anchored to the overflow button and aligned to its end edge; context!! requires the
        // fragment to be attached.
        val popup = PopupMenu(activity.context!!, button, Gravity.END, 0, R.style.MenuPopup)
        popup.inflate(R.menu.ui_connection)
        popup.menu.findItem(R.id.uninstall_app).isVisible = activity.application.installed
        popup.menu.findItem(R.id.about_service).isVisible = FeatureToggles.isEnabled(Features.Type.VK_APPS_ABOUT_SERVICE_ENABLED)
        popup.menu.findItem(R.id.favorite).title = activity.getString(if (!activity.isFavorite) R.string.vk_apps_add_to_favorite else R.string.vk_apps_remove_from_favorites)
        popup.menu.findItem(R.id.app_notifications_switch).title = activity.getString(if (!activity.isNotificationsEnabled) R.string.vk_apps_allow_notifications else R.string.vk_apps_disable_notifications)
        popup.setOnMenuItemClickListener(MenuItemClickListener())
        popup.show()
    }

    /**
     * Routes menu picks to onOptionsItemSelected, so all menu actions go through one handler.
     */
    private inner class MenuItemClickListener : PopupMenu.OnMenuItemClickListener {
        override fun onMenuItemClick(item: MenuItem): Boolean = activity.onOptionsItemSelected(item)
    }
}

/**
 * Positive button of the uninstall confirmation; uninstalling starts only from here, after the
 * user agrees.
 */
class UninstallDialogListener(private val activity: VkAppActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        activity.uninstall()
    }
}

/**
 * Only a true result shows the toast, reloads the apps menu and closes the screen; false leaves
 * the screen open with nothing shown.
 */
class UninstallHandler(private val activity: VkAppActivity) : Consumer<Boolean> {
    override fun accept(t: Boolean) {
        if (t) {
            ToastUtils.showToast(R.string.vk_apps_uninstalled)
            MenuAppsCache.reload()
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

/**
 * Stores the new notification state, which onOptionsItemSelected computes as the inverse of the
 * flag at reply time.
 */
class NotificationsStateHandler(private val activity: VkAppActivity) : Consumer<Boolean> {
    override fun accept(t: Boolean) {
        activity.isNotificationsEnabled = t
    }
}

/**
 * Used where a failure is only logged: the notifications switch keeps its old state and a failed
 * app-info request sends the page nothing.
 */
object ThrowableLogger : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        L.d(t)
    }
}

/**
 * Turns the failure into an error object through VkAppsErrors and sends it to the page as
 * VKWebAppGetUserInfoFailed.
 */
class GetUserInfoErrorHandler(private val activity: VkAppActivity) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        activity.getSender().sendEvent("VKWebAppGetUserInfoFailed", VkAppsErrors.fromThrowable(t))
    }
}

/**
 * Takes the first entry of the apps.get response and hands it to parseApp; a missing response
 * array gives null, and parseApp then answers from the stored app.
 */
class AppsGetResponseHandler(private val activity: VkAppActivity) : Consumer<JSONObject> {
    override fun accept(t: JSONObject) {
        val response = t.optJSONArray("response")
        activity.getSender().dispatchEvent(activity.parseApp(response?.get(0) as JSONObject?))
    }
}

/**
 * Wraps a string result in a response event whose type is method; buildResponse parses the string
 * again, so it must be the text of a JSON object.
 */
class StringResultHandler internal constructor(private val activity: VkAppActivity, private val method: String) : Consumer<String> {
    override fun accept(value: String) {
        activity.getSender().dispatchEvent(activity.buildResponse(value, method))
    }

}

/**
 * Failure counterpart of StringResultHandler for VKWebAppCallAPIMethod, sent as
 * VKWebAppCallAPIMethodFailed.
 */
class CallApiErrorHandler(private val activity: VkAppActivity) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        activity.getSender().sendEvent("VKWebAppCallAPIMethodFailed", VkAppsErrors.fromThrowable(t))
    }
}

/**
 * Tells the page the share finished, with an empty payload, then disposes the pending
 * subscription. disposable is cleared only after onShared, since clearing it first would leave
 * nothing to dispose.
 */
class ShareResultHandler(private val activity: VkAppActivity) : Consumer<String?> {
    override fun accept(result: String?) {
        activity.getSender().sendEvent("VKWebAppShareResult", JSONObject())
        activity.onShared()
        activity.disposable = null
    }

}

/**
 * Lets the go-back controller act (EnableGoBack) or stops it (DisableGoBack); the null-safe call
 * makes both do nothing before onCreateView creates the controller.
 */
class EnableGoBack(private val activity: VkAppActivity) : Function0<Unit> {
    override fun invoke() {
        activity.goBackController?.setFlag(true)
    }
}

class DisableGoBack(private val activity: VkAppActivity) : Function0<Unit> {
    override fun invoke() {
        activity.goBackController?.setFlag(false)
    }
}

/**
 * A web app of the apps catalog on a screen of its own: its page, which talks to the app through
 * its bridge, under a bar with a close button and a menu (favourites, notifications, uninstall)
 */
class VkAppActivity : BaseWebAppFragment() {

    /**
     * Set in onCreate from the arguments and may be replaced by SetApplicationHandler; since it is
     * lateinit, reading it before onCreate throws.
     */
    lateinit var application: ApiApplication
    /**
     * Exists with the fragment but recolours nothing until onCreateView gives it the bar.
     */
    val themeController = ThemeController()
    /**
     * Both flags start false for each new fragment and change only after a successful request;
     * they set the menu titles and which request the next toggle sends.
     */
    var isFavorite = false
    var isNotificationsEnabled = false
    /**
     * Disposed on destroy and on share; while null, both disposals are skipped.
     */
    var disposable: Disposable? = null
    var goBackController: GoBackController? = null
    /**
     * One bridge instance is returned both as the JavaScript interface and as the sender of
     * events.
     */
    private val sender = VkAppBridge()
    private var title: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both !! throw unless the fragment was opened with Builder, which puts the app under
        // KEY_APP; every later member reads application.
        application = arguments!!.getParcelable(KEY_APP)!!
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        // The base class builds the WebView; this method wraps it in its own layout instead of
        // returning it directly.
        val webView = super.onCreateView(inflater, container, savedInstanceState) as WebView
        // Loads command permissions for this app's id; this is skipped when there is no commands
        // controller.
        commandsController?.loadPermissions(application.id)
        // A new controller is made each time the view is created, and the swipe-back handlers act
        // on it.
        goBackController = GoBackController()
        val close = ImageButton(context).apply {
            setImageResource(android.R.drawable.ic_menu_close_clear_cancel)
            setOnClickListener(CloseClickListener(this@VkAppActivity))
        }
        val more = ImageButton(context).apply { setImageResource(android.R.drawable.ic_menu_more) }
        more.setOnClickListener(OverflowMenuClickListener(this, more))
        title = TextView(context).apply { textSize = 18f }
        val bar = LinearLayout(context).apply {
            gravity = Gravity.CENTER_VERTICAL
            addView(close)
            // Width 0 with weight 1 lets the title take all the space between the two buttons.
            addView(title, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            addView(more)
        }
        // From here on, the page's theme requests recolour the bar.
        themeController.view = bar
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(bar)
            // Height 0 with weight 1 gives the WebView all the height left under the bar.
            addView(webView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
            // Called inside apply, but it resolves to the fragment's updateView; title is already
            // assigned, so the app's title shows at once.
            updateView()
        }
    }

    override fun getAndroidBridge(): WebAppBridge = sender

    override fun getSender(): WebAppBridge = sender

    override fun onDestroy() {
        // Disposes any pending subscription before the base teardown; a null value is skipped.
        disposable?.dispose()
        super.onDestroy()
    }

    /**
     * Shows the app's title
     */
    fun updateView() {
        title?.text = application.title
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.favorite -> {
                // The target state is captured before the request, so the success callback stores
                // what was asked for. For example, with isFavorite false the add request is sent
                // and true is stored on success.
                val add = !isFavorite
                (if (add) AppsAddToFavorites(application.id) else AppsDeleteFromFavorites(application.id)).observe()
                        .subscribe({
                            isFavorite = add
                            MenuAppsCache.reload()
                            (if (add) FavoriteAddedToast else FavoriteRemovedToast).run()
                        }, AppsMenuErrorHandler)
            }
            // The method is chosen from the current flag, and the stored state is its inverse read
            // when the reply arrives: with the flag false, apps.allowNotifications is called and
            // true is stored.
            R.id.app_notifications_switch -> ApiRequest<Any>(if (isNotificationsEnabled) "apps.denyNotifications" else "apps.allowNotifications")
                    .putParam("app_id", application.id).observe().map { !isNotificationsEnabled }
                    .subscribe(NotificationsStateHandler(this), ThrowableLogger)
            // Uninstall runs only from the dialog's positive button; cancel just closes the
            // dialog.
            R.id.uninstall_app -> AlertDialog.Builder(context!!)
                    .setMessage(getString(R.string.vk_apps_uninstall_confirm, application.title))
                    .setPositiveButton(R.string.ok, UninstallDialogListener(this))
                    .setNegativeButton(R.string.cancel, null)
                    .show()
            R.id.about_service -> AlertDialog.Builder(context!!)
                    .setTitle(application.title)
                    .setMessage(application.description)
                    .setPositiveButton(R.string.ok, null)
                    .show()
            else -> return super.onOptionsItemSelected(item)
        }
        // Every handled item reports true; unknown items go to the base class.
        return true
    }

    /**
     * Takes the app out of the account's apps
     */
    fun uninstall() {
        // The chain is confirm dialog, UninstallDialogListener, this request, then
        // UninstallHandler on success or ErrorLogger on failure.
        AppsDelete(application.id).observe()
                .subscribe(UninstallHandler(this), ErrorLogger)
    }

    /**
     * The app as the page reads it: its id, title and whether the account installed it
     */
    fun parseApp(app: JSONObject?): JSONObject = ResponseBuilder.buildResponse("VKWebAppGetAppInfoResult", JSONObject()
            .put("id", app?.optInt("id") ?: application.id)
            .put("title", app?.optString("title") ?: application.title)
            .put("installed", app?.optBoolean("is_installed") ?: application.installed))

    /**
     * The answer of an API method the page called: value is the server's JSON, method the event's type
     */
    fun buildResponse(value: String, method: String): JSONObject = ResponseBuilder.buildResponse(method, JSONObject(value))

    /**
     * The page's share went out: nothing further is waited for
     */
    fun onShared() {
        // Disposes the share subscription; ShareResultHandler clears the reference afterwards.
        disposable?.dispose()
    }

    /**
     * The colours of the screen's bar, as the page asks: light or dark, at a level of its own
     */
    class ThemeController {
        /**
         * Level last given by the page, or null when the page sent none.
         */
        var theme: Int? = null
        var view: View? = null

        /**
         * Both colour setters do nothing while view is null, that is, before onCreateView.
         */
        fun enableLight() {
            view?.setBackgroundColor(Color.WHITE)
        }

        fun enableDark() {
            view?.setBackgroundColor(Color.DKGRAY)
        }
    }

    inner class VkAppBridge : BaseJsBridge() {

        @JavascriptInterface
        fun VKWebAppGetAppInfo(json: String?) {
            // Asks the server for this app; the reply goes to AppsGetResponseHandler, and a
            // failure is only logged.
            ApiRequest<JSONObject>("apps.get").putParam("app_id", application.id).observe()
                    .subscribe(AppsGetResponseHandler(this@VkAppActivity), ThrowableLogger)
        }

        @JavascriptInterface
        fun VKWebAppGetUserInfo(json: String?) {
            // Requests the current user with photo_100 and passes on the first user as a JSON
            // string. Any failure, including an empty response array, becomes
            // VKWebAppGetUserInfoFailed.
            ApiRequest<JSONObject>("users.get").putParam("fields", "photo_100").observe()
                    .map { it.getJSONArray("response").getJSONObject(0).toString() }
                    .subscribe(StringResultHandler(this@VkAppActivity, "VKWebAppGetUserInfoResult"), GetUserInfoErrorHandler(this@VkAppActivity))
        }

        @JavascriptInterface
        fun VKWebAppCallAPIMethod(json: String?) {
            // A null argument is read as an empty object.
            val data = JSONObject(json ?: "{}")
            val request = ApiRequest<JSONObject>(data.optString("method"))
            // Without params only the method name is sent.
            val params = data.optJSONObject("params") ?: JSONObject()
            // Each parameter value is sent as a string; access_token is kept out of the parameters
            // and passed as credentials below.
            for (key in params.keys()) if (key != "access_token") request.putParam(key, params.optString(key))
            // The page calls with the token it was given (VKWebAppGetAuthToken), never the user's own session
            request.withCredentials(params.optString("access_token"), "").observe().map { it.toString() }
                    .subscribe(StringResultHandler(this@VkAppActivity, "VKWebAppCallAPIMethodResult"), CallApiErrorHandler(this@VkAppActivity))
        }

        @JavascriptInterface
        fun VKWebAppSetViewSettings(json: String?) {
            val data = JSONObject(json ?: "{}")
            // has() tells a missing level apart from level 0, which optInt alone would return for
            // both.
            val level = if (data.has("level")) data.optInt("level") else null
            // Posted because the bar may only be changed on the UI thread; a missing style arrives
            // as null, which ApplyThemeRunnable treats as dark.
            webView?.post(ApplyThemeRunnable(this@VkAppActivity, level, data.optString("status_bar_style", null)))
        }

        @JavascriptInterface
        fun VKWebAppEnableSwipeBack(json: String?) {
            // Both swipe handlers post to the UI thread and do nothing while webView is null.
            webView?.post { EnableGoBack(this@VkAppActivity).invoke() }
        }

        @JavascriptInterface
        fun VKWebAppDisableSwipeBack(json: String?) {
            webView?.post { DisableGoBack(this@VkAppActivity).invoke() }
        }

        /** The page's commands, each given the app's id or the page's data. */
        private fun command(command: VkUiCommandsController.Commands, data: String?) {
            // Runs the handler for the command on the UI thread; nothing happens if the controller
            // or its handler is missing.
            webView?.post { commandsController?.getHandler(command)?.handleEvent(data) }
        }

        /**
         * Email and phone requests send the app id rather than the page's data; the other commands
         * pass json through unchanged.
         */
        @JavascriptInterface
        fun VKWebAppGetEmail(json: String?) = command(VkUiCommandsController.Commands.EMAIL, application.id.toString())

        @JavascriptInterface
        fun VKWebAppGetPhoneNumber(json: String?) = command(VkUiCommandsController.Commands.PHONE, application.id.toString())

        @JavascriptInterface
        fun VKWebAppGetGeodata(json: String?) = command(VkUiCommandsController.Commands.GEO, json)

        @JavascriptInterface
        fun VKWebAppJoinGroup(json: String?) = command(VkUiCommandsController.Commands.JOIN_GROUP, json)

        @JavascriptInterface
        fun VKWebAppAllowMessagesFromGroup(json: String?) = command(VkUiCommandsController.Commands.ALLOW_MESSAGES_FROM_GROUP, json)

        @JavascriptInterface
        fun VKWebAppOpenQR(json: String?) = command(VkUiCommandsController.Commands.OPEN_QR, json)

        @JavascriptInterface
        fun VKWebAppGetFriends(json: String?) = command(VkUiCommandsController.Commands.FRIENDS_SEARCH, json)

        @JavascriptInterface
        fun VKWebAppClose(json: String?) {
            // Closes the screen on the UI thread through the same listener as the close button.
            webView?.post { CloseClickListener(this@VkAppActivity).onClick(webView!!) }
        }
    }

    /**
     * Opens the app's page, the url the API gave for it; source tells where it was opened from
     */
    class Builder(app: ApiApplication, url: String, source: String) : NavigationBuilder(VkAppActivity::class.java) {
        /**
         * Fills the arguments that onCreate and the base class read: the app, the page url under
         * the base class's key, and the source.
         */
        init {
            args.putParcelable(KEY_APP, app)
            args.putString(getUrlKey(), url)
            args.putString(KEY_SOURCE, source)
        }

        /**
         * Both open the fragment with these arguments; openForResult reports back to fragment
         * under requestCode.
         */
        fun open(context: Context) = start(context)

        fun openForResult(fragment: BaseFragment2, requestCode: Int) = launchFragmentForResult(fragment, requestCode)
    }

    companion object {
        /**
         * Argument keys shared by Builder and onCreate.
         */
        private const val KEY_APP = "app"
        private const val KEY_SOURCE = "source"
    }
}
