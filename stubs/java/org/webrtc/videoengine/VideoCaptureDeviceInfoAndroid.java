/* Stand-in for the camera capture helpers of the calls engine's bundled video library that its sources name but do not hold
 * (the calls engine and its native side are not rebuilt here): the members VideoCapture calls, plainly. */
package org.webrtc.videoengine;

import android.hardware.Camera;

import java.util.List;

/** The cameras the capture can open. */
public final class VideoCaptureDeviceInfoAndroid {
    private VideoCaptureDeviceInfoAndroid() {
    }

    /** One camera: its index, facing, mounting angle and the native capture object it feeds. */
    public static final class AndroidVideoCaptureDevice {
        public int index;
        public boolean frontCamera;
        public int cameraOrientation;
        public long nativeCapture;
    }

    /** The camera's modes are not reported on to the native side here. */
    public static void updateSupportedMode(AndroidVideoCaptureDevice device, Camera.Parameters parameters) {
    }

    /** The camera's preview fps range holding the rate, or null when none does. */
    public static int[] getIntervalForFps(Camera.Parameters parameters, int fps) {
        List<int[]> ranges = parameters.getSupportedPreviewFpsRange();
        if (ranges == null) return null;
        for (int[] range : ranges) {
            if (range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX] <= fps * 1000 && fps * 1000 <= range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]) return range;
        }
        return null;
    }
}
