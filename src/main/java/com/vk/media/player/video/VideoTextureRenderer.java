/*
 * Connects a player to a TextureView, either directly or through an offscreen TextureRenderer that
 * draws decoded frames into the view's texture. The constructor sizes the viewport from VideoInfo,
 * falls back to the screen size when that is zero or larger than the screen, and builds a
 * RenderSurfaceHolder that picks the renderer or a direct fallback listener, which is the player
 * itself. setTextureView moves the active listener from the old view to the new one and calls the
 * availability or destruction callback itself when the view already has a surface. The player's
 * surface callbacks forward to the holder, and getSurfaceTexture exposes the renderer's input
 * texture, or null when frames go straight to the view.
 */
package com.vk.media.player.video;

import android.content.Context;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.TextureView;

import com.htc.htc600.htc600for4pda.DeviceID;
import com.vk.analytics.AnalyticsConfig;
import com.vk.analytics.eventtracking.Event;
import com.vk.analytics.eventtracking.VkTracker;
import com.vk.core.preference.Preference;
import com.vk.core.util.Screen;
import com.vk.media.player.BasePlayer;
import com.vk.media.render.RenderBase;
import com.vk.media.render.RenderTexture;
import com.vk.media.render.TextureRenderer;
import com.renrero.next.utils.L;

public abstract class VideoTextureRenderer extends BasePlayer implements TextureView.SurfaceTextureListener {

    private static final String TAG = "d";

    /**
     * Holds either a TextureRenderer or a plain fallback listener, never both; every method checks
     * renderer first.
     */
    private static final class RenderSurfaceHolder implements TextureSurfaceListener, TextureRenderer.RedrawCallback {

        private final TextureRenderer renderer;
        private TextureView.SurfaceTextureListener fallbackListener;
        /**
         * Counts render errors in preferences, capped at 3: the stored count goes 0, 1, 2, 3 and
         * then stays at 3.
         */
        private RenderTexture.ErrorListener errorListener = new RenderTexture.ErrorListener() {
            @Override
            public final void onError(@NonNull RenderTexture.Renderer.Error error) {
                int cnt = Preference.getDefaultPrefs().getInt("render_video_lollipop_error", 0);
                if (cnt < 3) {
                    cnt++;
                    Preference.getDefaultPrefs().edit().putInt("render_video_lollipop_error", cnt).apply();
                }
            }
        };

        RenderSurfaceHolder(int viewportWidth, int viewportHeight, TextureView.SurfaceTextureListener fallback, boolean audioSupport) {
            // An unset value is -1, which turns offscreen rendering on. With 24 configured, API 23
            // renders offscreen and API 26 does not. Audio support or API 21 turns it off in every
            // case.
            int minApi = AnalyticsConfig.getInstance().getInt("config_offscreen_render_min_api", -1);
            // offscreen rendering is used when no level is configured or below the configured API level
            boolean useRenderTexture = minApi < 0 || Build.VERSION.SDK_INT < minApi;
            if (audioSupport) {
                useRenderTexture = false;
            }
            if (Build.VERSION.SDK_INT == 21) {
                useRenderTexture = false;
            }
            if (useRenderTexture) {
                renderer = new TextureRenderer(viewportWidth, viewportHeight, this, fallback);
                renderer.setErrorListener(errorListener);
            } else {
                renderer = null;
                // With no renderer, the view talks directly to this listener, which is the player.
                fallbackListener = fallback;
            }
        }

        @Override
        public final void onSurfaceDestroyed() {
            if (renderer != null) {
                RenderBase.RenderThread rt = renderer.getRenderThread();
                if (rt != null) {
                    // Clearing the target stops the render thread from drawing into a surface that
                    // is going away.
                    rt.setTarget(null);
                }
            }
        }

        @Override
        public final void onSurfaceSizeChanged(int width, int height) {
            if (renderer != null) {
                renderer.setViewSize(width, height);
            }
        }

        @Override
        public final void onSurfaceTextureAvailable2(SurfaceTexture texture, int width, int height) {
            if (renderer != null) {
                renderer.setTargetTexture(texture, width, height);
            }
        }

        @Override
        public final void onSurfaceChanged(SurfaceTexture surfaceTexture, int width, int height, boolean fastWarm, Runnable render) {
            if (renderer != null) {
                renderer.getSurfaceListener().scheduleOnOwner(surfaceTexture, width, height, fastWarm, render);
            }
        }

        @Override
        public final SurfaceTexture getSurfaceTexture() {
            // Null when there is no renderer; ExoVideoPlayer then uses the view's own surface.
            return renderer != null ? renderer.getInputSurfaceTexture() : null;
        }

        @Override
        public final TextureView.SurfaceTextureListener getTextureListener() {
            return renderer != null ? renderer.getSurfaceListener() : fallbackListener;
        }

        @Override
        public final void onFirstFrame() {
            VkTracker.INSTANCE.logEvent(RenderEvents.buildRenderEvent());
        }
    }

    private static final class RenderEvents {
        private static int renderCount;

        public static Event buildRenderEvent() {
            renderCount = 0;

            return new Event.Builder()
                    .setName("PLAYER.RENDER.SUCCESS")
                    .addParam("model", DeviceID.DevicecID())
                    .addParam("manufacturer", DeviceID.DevicecID())
                    .build();
        }
    }

    private static int surfaceHash(SurfaceTexture st) {
        // Hash values only feed debug logs; a null texture logs as 0.
        return st != null ? st.hashCode() : 0;
    }

    private static int viewHash(VideoTextureView vv) {
        return vv != null ? vv.hashCode() : 0;
    }

    @Override
    protected final void setTextureView(@Nullable VideoTextureView videoTextureView) {
        // Read before the early exit: the renderer's listener, or the player itself when there is
        // no renderer.
        TextureView.SurfaceTextureListener listener = surfaceListener.getTextureListener();
        if (videoTextureView == textureView) {
            return; //fast exit
        }

        L.logDebug(TAG, "setView: " + viewHash(textureView) + " -> " + viewHash(videoTextureView) + " #" + hashCode());

        if (textureView != null) {
            // The old view stops sending callbacks before the new one is wired up.
            textureView.setSurfaceTextureListener(null);
        }

        if (videoTextureView != null) {
            videoTextureView.setSurfaceTextureListener(listener);
            // A view whose surface already exists does not report it to a newly set listener, so
            // the callback is made here.
            if (videoTextureView.isAvailable()) {
                L.logDebug(TAG, "onSurfaceTextureAvailable direct!");
                listener.onSurfaceTextureAvailable(videoTextureView.getSurfaceTexture(), videoTextureView.getWidth(), videoTextureView.getHeight());
            }
        } else if (textureView != null) {
            textureView.setSurfaceTextureListener(null);

            SurfaceTexture st = textureView.getSurfaceTexture();
            if (st != null) {
                L.logDebug(TAG, "onSurfaceTextureDestroyed direct!");
                listener.onSurfaceTextureDestroyed(st);
            }
        }

        // The base class stores the new view only after the listeners have moved.
        super.setTextureView(videoTextureView);
    }

    VideoTextureRenderer(Context context, VideoInfo videoInfo, boolean audioSupport) {
        super(context, videoInfo);

        int minWidth  = videoInfo.width;
        int minHeight = videoInfo.height;
        Point screen = Screen.getDisplaySize(context);
        // The product is compared with the screen area, e.g. 3840x2160 (8294400) on a 1080x1920
        // screen (2073600) falls back to 1080x1920, as does any zero dimension.
        if ((minWidth * minHeight) == 0 || (minWidth * minHeight) > (screen.x * screen.y)) {
            minWidth = screen.x;
            minHeight = screen.y;
        }

        L.logDebug(TAG, "new player: " + videoInfo.width + "x" + videoInfo.height + " -> " + minWidth + "x" + minHeight + " #" + hashCode());

        // The player itself is the fallback listener, so without a renderer it gets the view's
        // callbacks directly.
        this.surfaceListener = new RenderSurfaceHolder(minWidth, minHeight, this,audioSupport);
    }

    @Override
    public final void attachVideoView(@NonNull VideoTextureView view) {
        setTextureView(view);
    }

    @Override
    public final void detachVideoView(@NonNull VideoTextureView videoTextureView) {
        // Ignores a view that is not the one currently attached.
        if (textureView == videoTextureView) {
            setTextureView((VideoTextureView) null);
        }
    }

    @Override
    public final void release() {
        // Clearing the view here also reports the attached view's surface as destroyed to the
        // listener.
        setTextureView((VideoTextureView) null);
    }

    @Override
    public void stop() {
        // Subclasses call this from their own stop so the render thread releases its target.
        surfaceListener.onSurfaceDestroyed();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        L.logDebug(TAG, "onSurfaceTextureAvailable #" + surfaceHash(surface));
        surfaceListener.onSurfaceTextureAvailable2(surface, width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        L.logDebug(TAG, "onSurfaceTextureDestroyed #" + surfaceHash(surface));
        // Returning true lets the TextureView release the SurfaceTexture itself after this call.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        surfaceListener.onSurfaceSizeChanged(width, height);
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    public final SurfaceTexture getSurfaceTexture() {
        return surfaceListener.getSurfaceTexture();
    }
}
