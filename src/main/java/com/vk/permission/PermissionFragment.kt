/*
 * The request stores the caller's grant and deny callbacks, and the system's answer arrives in
 * onRequestPermissionsResult. That method sorts each permission by its grant result and calls
 * onPermissionsGranted or onPermissionsDenied. Both act only on this fragment's own request code.
 * Only one pair of callbacks is held, so a second request made before the first answer replaces
 * them. find looks the fragment up by its tag.
 */
package com.vk.permission

import android.app.Activity
import android.app.Fragment
import android.content.pm.PackageManager
import pub.devrel.easypermissions.EasyPermissions

/**
 * A headless fragment of the activity that asks for runtime permissions and hands the answer to
 * the callbacks of the last request.
 */
class PermissionFragment : Fragment(), EasyPermissions.PermissionCallbacks {

    private var grantCallback: (() -> Unit)? = null
    private var denyCallback: ((List<String>) -> Unit)? = null

    fun request(permissions: Array<String>, rationaleResId: Int, rationaleSettingsResId: Int,
                grantCallback: (() -> Unit)?, denyCallback: ((List<String>) -> Unit)?) {
        this.grantCallback = grantCallback
        this.denyCallback = denyCallback
        requestPermissions(permissions, REQUEST_CODE)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        val granted = ArrayList<String>()
        val denied = ArrayList<String>()
        // A permission whose grant result is missing counts as denied.
        permissions.forEachIndexed { i, perm ->
            if (grantResults.getOrNull(i) == PackageManager.PERMISSION_GRANTED) granted.add(perm) else denied.add(perm)
        }
        // The answer counts as granted only when every permission was granted and there was at
        // least one. An empty answer therefore goes to the deny callback with an empty list.
        if (denied.isEmpty() && granted.isNotEmpty()) onPermissionsGranted(requestCode, granted) else onPermissionsDenied(requestCode, denied)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        if (requestCode == REQUEST_CODE) {
            grantCallback?.invoke()
        }
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        if (requestCode == REQUEST_CODE) {
            denyCallback?.invoke(perms)
        }
    }

    companion object {
        private const val REQUEST_CODE = 0x7e

        @JvmStatic
        fun find(activity: Activity): PermissionFragment? =
            activity.fragmentManager.findFragmentByTag("PermissionFragmentTag") as? PermissionFragment
    }
}
