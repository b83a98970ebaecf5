/* Stand-in for the camera capture helpers of the calls engine's bundled video library that its sources name but do not hold
 * (the calls engine and its native side are not rebuilt here): the members VideoCapture calls, plainly. */
package org.webrtc.videoengine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/** Follows the camera's preview surface and tells the capture when it is ready, changed or gone. */
public final class SurfaceEventsHandler implements SurfaceHolder.Callback {
    /** The capture's side of the surface's events. */
    public interface SurfaceEventsCallback {
        boolean cameraSurfaceOrientationChanged(int surfaceAngle);

        void surfaceReady();

        void cameraSurfaceChanged();

        void surfaceDestroyed();
    }

    private final SurfaceEventsCallback callback;
    private SurfaceHolder holder;

    public SurfaceEventsHandler(SurfaceEventsCallback callback) {
        this.callback = callback;
    }

    public static boolean UiThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public void setContext(Handler handler) {
    }

    public void setCameraSurface(Context context, boolean rotationEnabled, SurfaceView surface) {
        reset();
        if (surface == null) return;
        holder = surface.getHolder();
        holder.addCallback(this);
    }

    public boolean cameraSurfaceCreated() {
        return holder != null && holder.getSurface() != null && holder.getSurface().isValid();
    }

    public SurfaceHolder getSurfaceHolder() {
        return holder;
    }

    public void startListenOrientationEvents() {
    }

    public void stopListenOrientationEvents() {
    }

    public void reset() {
        if (holder != null) holder.removeCallback(this);
        holder = null;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        callback.surfaceReady();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        callback.cameraSurfaceChanged();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        callback.surfaceDestroyed();
    }
}
