/* Stand-in for the camera's GL renderer (a renderer is not rebuilt here): it has no engine, so masks
 * are not supported; a camera counts as available when the device reports one. */
package com.vk.media.camera;

import android.content.pm.PackageManager;

import com.vk.core.util.AppContextHolder;

public final class CameraRender {
    private CameraRender() {
    }

    public static boolean isAvailable() {
        return AppContextHolder.context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    /** Whether the mask engine runs here: no engine, so no. */
    public static boolean isSupported() {
        return false;
    }

    public static int getEngineVersion() {
        return 0;
    }
}
