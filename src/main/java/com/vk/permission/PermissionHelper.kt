/*
 * Holds fixed permission sets and thin wrappers around EasyPermissions for an Activity, a
 * framework Fragment or a BaseFragment2, plus builders for the app-settings dialog with shared
 * strings. The callback flow runs through requestPermissionsWithCallbacks. It checks the grant
 * state and runs the grant callback at once when everything is granted. Otherwise it hands the
 * request to a PermissionFragment attached to the activity, reusing one when found. The
 * Context-based helpers first resolve an Activity with ContextUtils.findActivity and then take the
 * same path.
 */
package com.vk.permission

import android.Manifest
import android.app.Activity
import android.app.Fragment
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import com.vk.core.fragments.BaseFragment2
import com.vk.core.util.ContextUtils
import com.renrero.next.R
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions
import java.util.LinkedList

object PermissionHelper {

    @JvmStatic
    val cameraAudioStorageLocationPermissions = arrayOf(
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION
    )

    @JvmStatic
    val cameraPermissions = arrayOf(
            Manifest.permission.CAMERA
    )

    @JvmStatic
    val phoneStatePermissions = arrayOf(
            Manifest.permission.READ_PHONE_STATE
    )


    @JvmStatic
    val cameraAudioStoragePermissions = arrayOf(
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    @JvmStatic
    val locationPermissions = arrayOf(
            Manifest.permission.ACCESS_FINE_LOCATION
    )

    @JvmStatic
    val audioStoragePermissions = arrayOf(
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    @JvmStatic
    val storagePermissions = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    /**
     * Same single permission as storagePermissions.
     */
    @JvmStatic
    val externalStoragePermissions = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    @JvmStatic
    val cameraStoragePermissions = arrayOf(
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    @JvmStatic
    val contactsPermissions = arrayOf(
            Manifest.permission.READ_CONTACTS
    )

    @JvmStatic
    val audioCameraPermissions = arrayOf(
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA
    )

    /**
     * Mutates and returns the same builder; the caller still has to build and show the dialog.
     */
    private fun applyDialogStrings(dialog: AppSettingsDialog.Builder): AppSettingsDialog.Builder = dialog.apply {
        setTitle(com.renrero.next.R.string.permissions_title)
        setPositiveButton(com.renrero.next.R.string.permissions_ok)
        setNegativeButton(com.renrero.next.R.string.permissions_cancel)
    }

    /**
     * The rationale text comes from rationaleResourceId; the button labels are always the shared
     * ok and cancel strings.
     */
    @JvmStatic
    fun requestPermissions(activity: Activity, requestCode: Int, perms: Array<String>, rationaleResourceId: Int) {
        EasyPermissions
                .requestPermissions(
                        activity, activity.resources.getString(rationaleResourceId),
                        com.renrero.next.R.string.permissions_ok,
                        com.renrero.next.R.string.permissions_cancel,
                        requestCode,
                        *perms
                )
    }

    @JvmStatic
    fun requestPermissions(fragment: Fragment, requestCode: Int, perms: Array<String>, rationaleResourceId: Int) {
        // A rationale id of -1 skips EasyPermissions and calls the framework request directly,
        // which exists only from API 23, so on older devices nothing is requested. Both branches
        // use request code 13, so result handling for this path has to match 13.
        if (rationaleResourceId == -1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                fragment.requestPermissions(perms, 13)
            }
        } else {
            EasyPermissions.requestPermissions(fragment, fragment.resources.getString(rationaleResourceId), 13, *perms)
        }
    }

    @JvmStatic
    fun requestPermissions(fragment: BaseFragment2, requestCode: Int, perms: Array<String>, rationaleResourceId: Int) {
        // Unlike the framework Fragment variant, the caller's requestCode is passed through.
        EasyPermissions.requestPermissions(fragment, fragment.resources.getString(rationaleResourceId), requestCode, *perms)
    }

    /**
     * Returns whether some of the not-yet-granted permissions are permanently denied, not whether
     * all are granted. If everything is already granted, listCheck is empty and the result is
     * false.
     */
    @JvmStatic
    fun hasPermissions(activity: Activity, listPermissions: List<String>): Boolean {
        val listCheck = LinkedList<String>()
        listPermissions.forEach {
            if (!EasyPermissions.hasPermissions(activity, it)) {
                listCheck.add(it)
            }
        }
        return EasyPermissions.somePermissionPermanentlyDenied(activity, listCheck)
    }

    /**
     * True as soon as one permission is not granted; an empty array gives false.
     */
    @JvmStatic
    fun hasMissingPermission(activity: Activity, listPermissions: Array<String>): Boolean =
            listPermissions.any { !EasyPermissions.hasPermissions(activity, it) }

    @JvmStatic
    fun hasPermissions(context: Context, perms: Array<String>): Boolean {
        // True only when every permission in perms is granted.
        return EasyPermissions.hasPermissions(context, *perms)
    }

    fun settingsDialog(activity: Activity) = applyDialogStrings(AppSettingsDialog.Builder(activity))

    fun settingsDialog(fragment: Fragment) = applyDialogStrings(AppSettingsDialog.Builder(fragment))

    fun settingsDialog(fragment: BaseFragment2) = applyDialogStrings(AppSettingsDialog.Builder(fragment))

    /**
     * @param activity Текущая активити
     * @param permissions Список пермишенов
     * @param rationaleResId Описание необходимости этих пермишенов
     * @param rationaleSettingsResId Описание для перехода в настройки
     * @param grantCallback Коллбек на случай если все пермишены выданы
     * @param denyCallback Коллбек на случай если не все пермишены выданы
     * @return true если все пермишены выданы, и false если нет.
     */
    fun requestPermissionsWithCallbacks(
            activity: Activity?,
            permissions: Array<String>,
            rationaleResId: Int,
            rationaleSettingsResId: Int = 0,
            grantCallback: (() -> Unit)? = null,
            denyCallback: ((missingPermissions: List<String>) -> Unit)? = null
    ): Boolean {
        // Built once so the reuse path and the newly-created-fragment path send the same
        // arguments.
        val request = { it: PermissionFragment ->
            it.request(permissions, rationaleResId, rationaleSettingsResId, grantCallback, denyCallback)
        }

        // A null activity counts as not granted. The method then returns false without invoking
        // either callback.
        val permGranted = activity?.let { hasPermissions(it, permissions) } ?: false
        when (permGranted) {
            // When everything is already granted, the grant callback runs synchronously before the
            // method returns true.
            true -> grantCallback?.invoke()
            false -> activity?.let {
                val permissionFragment = PermissionFragment.find(it)
                if (permissionFragment != null) {
                    request(permissionFragment)
                } else {
                    // commitAllowingStateLoss lets the commit go through even after the activity
                    // saved its state. The commit is asynchronous, so the request is posted and
                    // executePendingTransactions attaches the fragment before request is called on
                    // it. If either step throws, the exception is swallowed and neither callback
                    // runs.
                    PermissionFragment().also { fragment ->
                        val manager = it.fragmentManager
                        val transaction = manager.beginTransaction()
                        transaction.add(fragment, "PermissionFragmentTag")
                        transaction.commitAllowingStateLoss()
                        Handler(Looper.getMainLooper()).post {
                            try {
                                manager.executePendingTransactions()
                                request(fragment)
                            } catch (e: Exception) {
                            }

                        }
                    }
                }
            }
        }
        // Reflects the grant state at call time, not the outcome of the request started above.
        return permGranted
    }

    fun requestLocationPermissions(
            activity: Activity,
            perms: Array<String>,
            requestCode: Int,
            rationaleResourceId: Int
    ): Boolean {
        // Uses permissions_location as both the rationale and the settings text and passes no
        // callbacks, so only the return value reports the state.
        return requestPermissionsWithCallbacks(activity, perms, R.string.permissions_location,
                R.string.permissions_location)
    }

    fun requestAudioMessageRecordPermissions(
            context: Context,
            perms: Array<String>,
            requestCode: Int,
            rationaleResourceId: Int
    ): Boolean {
        // Resolves the activity from context, uses the audio-message rationale and settings
        // strings, and passes no callbacks.
        return requestPermissionsForContext(context, perms, R.string.permissions_audio_message_record,
                R.string.permissions_audio_message_record_settings, null, null)
    }

    /**
     * @param context Текущий контекст
     * @param perms Список пермишенов
     * @param rationaleResId Описание необходимости этих пермишенов
     * @param rationaleSettingsResId Описание для перехода в настройки
     * @param grantCallback Коллбек на случай если все пермишены выданы
     * @param denyCallback Коллбек на случай если не все пермишены выданы
     * @return true если все пермишены выданы, и false если нет.
     */
    fun requestPermissionsForContext(
            context: Context?,
            perms: Array<String>,
            rationaleResId: Int,
            rationaleSettingsResId: Int,
            grantCallback: (() -> Unit)?,
            denyCallback: ((missingPermissions: List<String>) -> Unit)?
    ): Boolean {
        // A null context, or one for which findActivity yields null, ends in
        // requestPermissionsWithCallbacks returning false with no callbacks.
        return requestPermissionsWithCallbacks(context?.let { ContextUtils.findActivity(it) }, perms,
                rationaleResId, rationaleSettingsResId, grantCallback, denyCallback)
    }

    fun requestLocationPermissionsWithSettings(
            context: Context?,
            perms: Array<String>,
            requestCode: Int,
            permissionsGrantedCallback: (() -> Unit)?,
            permissionsDeniedCallback: ((missingPermissions: List<String>) -> Unit)?
    ): Boolean {
        // Passes -1 as the rationale id, together with the location settings text, on to
        // PermissionFragment.request.
        return requestPermissionsWithCallbacks(context?.let { ContextUtils.findActivity(it) }, perms,
                -1, R.string.location_permissions_settings, permissionsGrantedCallback, permissionsDeniedCallback)
    }
}
