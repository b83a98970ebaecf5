/* Stand-in for the camera capture helpers of the calls engine's bundled video library that its sources name but do not hold
 * (the calls engine and its native side are not rebuilt here): the members VideoCapture calls, plainly. */
package org.webrtc.videoengine;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;

/** Focus on a touched point: the camera keeps its own focus mode, and the point is reported as focused. */
public final class FocusControl {
    /** Told where the camera focused. */
    public interface FocusListener {
        void onCameraFocus(float x, float y);
    }

    private final FocusListener listener;

    public FocusControl(FocusListener listener, Camera camera, Context context, boolean frontCamera, Handler handler) {
        this.listener = listener;
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onRotated(int rotation) {
    }

    public void containerSizeChanged() {
    }

    public void onMoveFocus(float x, float y) {
        listener.onCameraFocus(x, y);
    }
}
