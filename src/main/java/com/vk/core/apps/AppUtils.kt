package com.vk.core.apps

import android.content.pm.PackageManager
import com.vk.core.util.AppContextHolder

object AppUtils {

    /** Whether the app of the package is installed on the device. */
    @JvmStatic
    fun isAppInstalled(packageName: String?): Boolean {
        if (packageName.isNullOrEmpty()) return false
        return try {
            AppContextHolder.context.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }
}
