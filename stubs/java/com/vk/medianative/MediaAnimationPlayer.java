/*
 * Stand-in for the animation player of the app's native media library (which decodes animated
 * stickers and gifs frame by frame; no registry serves it). It decodes the file's first frame with
 * BitmapFactory and shows it as a still: one frame, then complete.
 */
package com.vk.medianative;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

public final class MediaAnimationPlayer implements Runnable {

    public interface Listener {
        void onComplete();

        void onDraw(long delayTime);

        void onPrepared();

        void onRedraw();
    }

    private final String path;
    private Listener listener;
    private volatile Bitmap frame;
    private volatile boolean running;
    private volatile boolean ready;

    public MediaAnimationPlayer(String path, int ignored, boolean preview) {
        this.path = path;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Runs on the decoding thread: the first call decodes the frame.
     */
    @Override
    public void run() {
        if (!running) {
            return;
        }
        if (!ready) {
            frame = path != null ? BitmapFactory.decodeFile(path) : null;
            ready = true;
            if (listener != null) {
                listener.onPrepared();
                listener.onRedraw();
            }
        }
        running = false;
        if (listener != null) {
            listener.onComplete();
        }
    }

    public void draw(Canvas canvas, Rect bounds) {
        Bitmap bitmap = frame;
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, null, bounds, null);
        }
    }

    public int getWidth() {
        return frame != null ? frame.getWidth() : 0;
    }

    public int getHeight() {
        return frame != null ? frame.getHeight() : 0;
    }

    public int getPosition() {
        return 0;
    }

    public Bitmap getRenderingBitmap() {
        return frame;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isRunning() {
        return running;
    }

    public String getPath() {
        return path;
    }

    public void recycle() {
        running = false;
        frame = null;
    }

    public void seek(int position) {
    }

    public void start() {
        running = true;
    }

    public void stop() {
        running = false;
    }
}
