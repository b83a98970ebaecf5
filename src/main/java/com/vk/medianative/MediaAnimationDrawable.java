/*
 * Plays an animation file as an Android Drawable. MediaAnimationPlayer runs as a Runnable on a
 * private HandlerThread and reschedules itself through its onDraw delay. The player's prepared and
 * redraw events are posted to the main thread as the ready callback and as invalidateSelf. draw
 * paints the 1x1 placeholder bitmap and then the player's output into the bounds. start and stop
 * add or remove the player on the work thread, and recycle quits that thread.
 */
package com.vk.medianative;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

public class MediaAnimationDrawable extends BitmapDrawable implements Animatable {
    /**
     * The thread that runs the player; the constructor starts it.
     */
    private final HandlerThread decodeThread = new HandlerThread("MediaAnimationDrawableThread");
    private final MediaAnimationPlayer player;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Handler workHandler;
    private Callback readyCallback;

    /**
     * Posted to the main looper, so the invalidation reaches the drawable's callback on the UI
     * thread.
     */
    private final Runnable invalidateTask = new Runnable() {
        @Override
        public void run() {
            invalidateSelf();
        }
    };
    private final Runnable preparedTask = new Runnable() {
        @Override
        public void run() {
            if (readyCallback != null) {
                readyCallback.onPrepared(MediaAnimationDrawable.this);
            }
        }
    };

    public MediaAnimationDrawable(String filePath) {
        this(filePath, true);
    }

    public MediaAnimationDrawable(String filePath, boolean isPreview) {
        this(filePath, -1, isPreview);
    }

    private MediaAnimationDrawable(String filePath, int ignore0, boolean isPreview) {
        // A 1x1 bitmap gives BitmapDrawable something to hold; the intrinsic size comes from the
        // player instead.
        super(Resources.getSystem(), Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));

        player = new MediaAnimationPlayer(filePath, -1, isPreview);
        player.setListener(new MediaAnimationPlayer.Listener() {
            @Override
            public void onComplete() {
                // Removes any queued frame, so playback stops after the last frame.
                workHandler.removeCallbacks(player);
            }

            @Override
            public void onDraw(long delayTime) {
                // Schedules the next frame delayTime milliseconds later on the work thread.
                workHandler.postDelayed(player, delayTime);
            }

            @Override
            public void onPrepared() {
                mainHandler.post(preparedTask);
            }

            @Override
            public void onRedraw() {
                mainHandler.post(invalidateTask);
            }
        });
        // A Thread can only be started once, and the check guards against starting it twice.
        // getLooper then blocks until the thread's looper is ready.
        if (decodeThread.getState() == Thread.State.NEW) {
            decodeThread.start();
        }
        workHandler = new Handler(decodeThread.getLooper());
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        player.draw(canvas, getBounds());
    }

    @Override
    protected void finalize() throws Throwable {
        recycle();
        if (decodeThread.isAlive()) {
            decodeThread.quitSafely();
        }
        super.finalize();
    }

    @Override
    public int getIntrinsicHeight() {
        return player.getHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return player.getWidth();
    }

    @Override
    public int getOpacity() {
        // -2 is PixelFormat.TRANSLUCENT.
        return -2;
    }

    public int getPosition() {
        return player.getPosition();
    }

    public Bitmap getRenderingBitmap() {
        return player.getRenderingBitmap();
    }

    public boolean isReady() {
        return player.isReady();
    }

    @Override
    public boolean isRunning() {
        return player.isRunning();
    }

    public boolean isValid() {
        // A drawable counts as valid only when the player's path is non-empty.
        return !TextUtils.isEmpty(player.getPath());
    }

    public void recycle() {
        // Quitting the looper discards any pending player runs before the player itself is
        // recycled.
        decodeThread.quit();
        player.recycle();
    }

    public void seek(int position) {
        player.seek(position);
    }

    public void setReadyCallback(Callback readyCallback) {
        this.readyCallback = readyCallback;
    }

    @Override
    public void start() {
        // The player is posted only when it is not already running, which keeps a single frame
        // chain on the work thread.
        if (!player.isRunning()) {
            player.start();
            workHandler.post(player);
        }
    }

    @Override
    public void stop() {
        player.stop();
        // Removes every queued run of the player, including delayed frames.
        workHandler.removeCallbacks(player);
    }

    public interface Callback {
        void onPrepared(MediaAnimationDrawable mediaAnimationDrawable);
    }
}
