/*
 * Answers camera questions from the system's camera count and info, keeping no state in its single
 * shared instance.
 */
package com.vk.media.camera;

import android.hardware.Camera;

/**
 * What the device's cameras allow: a front camera, and switching between two or more.
 */
public final class CameraHolder {
    private static final CameraHolder instance = new CameraHolder();

    private CameraHolder() {
    }

    public static CameraHolder getInstance() {
        return instance;
    }

    public boolean isFrontCameraAvailable() {
        // One info object is refilled for each camera; the loop stops at the first front-facing
        // one, and with no cameras it returns false.
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return true;
            }
        }
        return false;
    }

    public boolean isCameraSwitchSupported() {
        // Two or more cameras, whichever way they face.
        return Camera.getNumberOfCameras() > 1;
    }
}
