/*
 * Asks for a set of runtime permissions and, when they are denied, fills the given container with
 * a rationale overlay whose button asks again or opens a settings dialog. checkAndRun starts the
 * flow. The system result must be passed to onRequestPermissionsResult, which hands it to
 * EasyPermissions so that onPermissionsGranted or onPermissionsDenied runs on this object. The
 * result of the settings screen must be passed to onSettingsResult. Calls go through the activity
 * when one is given, otherwise through the fragment, and the container's children plus
 * returnedFromSettings decide whether a new request is made.
 */
package com.vk.permission

import android.app.Activity
import android.content.Context
import android.support.annotation.ColorRes
import android.view.View
import android.widget.FrameLayout
import com.vk.core.fragments.BaseFragment2
import pub.devrel.easypermissions.EasyPermissions

internal class PermissionRequestController(
        private val activity: Activity?,
        private val fragment: BaseFragment2?,
        private val container: FrameLayout,
        private val messageResId: Int,
        private val settingsRequestCode: Int,
        private val requestCode: Int,
        private val permissions: Array<String>,
        private val rationaleArgs: Array<String>,
        private val onGranted: (() -> Unit)?,
        private val autoRequest: Boolean,
        @ColorRes private val titleColor: Int,
        @ColorRes private val messageColor: Int,
        @ColorRes private val buttonTextColor: Int,
        private val buttonBackground: Int
) : EasyPermissions.PermissionCallbacks {

    companion object {

        /**
         * The doNotAutoRequest flag is inverted, so passing false makes onSettingsResult re-check
         * the permissions by itself; colours and the button drawable are fixed here.
         */
        fun create(
                activity: Activity?,
                fragment: BaseFragment2?,
                container: FrameLayout,
                messageResId: Int,
                settingsRequestCode: Int,
                permissionRequestCode: Int,
                permissions: Array<String>,
                permissionsRationaleArgs: Array<String>,
                onGranted: (() -> Unit)?,
                doNotAutoRequest: Boolean
        ) = PermissionRequestController(activity, fragment, container, messageResId, settingsRequestCode, permissionRequestCode, permissions, permissionsRationaleArgs, onGranted, !doNotAutoRequest, PermissionResources.color.white, PermissionResources.color.subhead_gray, PermissionResources.color.white, PermissionResources.drawable.vkui_bg_button_primary)
    }

    /**
     * Set when the settings screen returns, it lets the next request through even while the
     * overlay is still in the container.
     */
    private var returnedFromSettings: Boolean = false

    private fun requestPermissions(force: Boolean) {
        // A request is skipped only while the overlay is showing and neither force nor
        // returnedFromSettings is set, so repeated checkAndRun calls do not prompt over the
        // rationale.
        if (container.childCount <= 0 || force || returnedFromSettings) {
            if (activity != null) {
                PermissionHelper.requestPermissions(activity, requestCode, rationaleArgs, messageResId)
            } else if (fragment != null) {
                PermissionHelper.requestPermissions(fragment, requestCode, rationaleArgs, messageResId)
            }
        }
        // Cleared whether or not a request was made, so one return from settings lets one request
        // through.
        returnedFromSettings = false
    }

    private fun hideContainer() {
        container.visibility = View.GONE
        container.removeAllViews()
    }

    private fun resolveActivity(): Activity? = activity ?: fragment?.activity

    fun checkAndRun() {
        // If the permissions are already held, onGranted runs at once and no request or overlay is
        // involved.
        resolveActivity()?.let {
            if (!PermissionHelper.hasPermissions(it as Context, permissions)) {
                requestPermissions(false)
            } else {
                onGranted?.invoke()
            }
        }
    }

    /** Forgets a return from the settings and takes the rationale away. */
    fun reset() {
        returnedFromSettings = false
        hideContainer()
    }

    fun onSettingsResult(requestCode: Int) {
        // Returning from the app settings screen
        if (requestCode == settingsRequestCode) {
            // checkAndRun below runs before hideContainer, while the overlay is still attached, so
            // this flag is what lets its request through; with autoRequest off it stays set until
            // the next checkAndRun.
            returnedFromSettings = true
            if (autoRequest) {
                checkAndRun()
            }
            hideContainer()
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        // Results carrying other request codes are ignored.
        if (this.requestCode == requestCode) {
            hideContainer()
            onGranted?.invoke()
        }
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        if (this.requestCode == requestCode) {
            resolveActivity()?.let {
                // The whole set is checked again; if it is held after all, onGranted runs instead
                // of showing the overlay.
                if (PermissionHelper.hasPermissions(it, permissions)) {
                    onGranted?.invoke()
                } else {
                    resolveActivity()?.let { act ->
                        hideContainer()
                        val rationaleView = PermissionRationaleView(act).apply {
                            setMessageTextResId(messageResId)
                            setColors(titleColor,
                                    messageColor,
                                    buttonTextColor,
                                    buttonBackground)
                            setGrantAccessAction {
                                if (PermissionHelper.hasPermissions(act, permissions.asList())) {
                                    if (activity != null) {
                                        PermissionHelper.settingsDialog(activity)
                                                .setRequestCode(settingsRequestCode)
                                                .build()
                                                .show()
                                    } else if (fragment != null) {
                                        PermissionHelper.settingsDialog(fragment)
                                                .setRequestCode(settingsRequestCode)
                                                .build()
                                                .show()
                                    }
                                } else {
                                    // Forced because the overlay is still in the container at this
                                    // point and would otherwise block the request.
                                    requestPermissions(true)
                                }
                            }
                        }
                        container.visibility = View.VISIBLE
                        // Keeps clicks from passing through the overlay
                        container.setOnClickListener { }
                        container.addView(rationaleView)
                    }
                }
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, perms: Array<String>, results: IntArray) {
        if (this.requestCode == requestCode) {
            // EasyPermissions splits perms by the results and calls onPermissionsGranted and/or
            // onPermissionsDenied on this object with the same request code.
            EasyPermissions.onRequestPermissionsResult(requestCode, perms, results, this)
        }
    }
}
