/* Stand-in for the camera's GL renderer (a renderer is not rebuilt here): it has no engine, so masks
 * are not supported; a camera counts as available when the device reports one. */
package com.vk.media.camera;

import android.content.pm.PackageManager;

import com.vk.core.util.AppContextHolder;
import com.vk.media.frame.Frame;
import com.vk.media.recorder.RecorderBase;

public final class CameraRender {
    private RecorderBase.Listener recorderListener;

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

    /** The recorder that gets the camera's frames; with no engine no frame is drawn, so none comes. */
    public void setRecorderListener(RecorderBase.Listener listener) {
        recorderListener = listener;
    }

    /** The recorder's viewport in the GL context; there is no GL here. */
    public void setViewport(int x, int y, int width, int height) {
    }

    /** The time a frame was taken, in nanoseconds. */
    public long getFrameTime(Frame frame) {
        return frame != null ? frame.getTimestamp() : 0;
    }
}
