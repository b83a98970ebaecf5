/*
 * Plays one video URI on this view's surface texture with a MediaPlayer. Playback opens from
 * setVideoURI when the texture already exists, or otherwise from onSurfaceTextureAvailable once it
 * appears. Either way, open drops the previous player and surface first. Preparation runs
 * asynchronously; its callback records the video size, fits the picture, starts playback and then
 * calls the caller's listener.
 */
package com.vk.attachpicker.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;
import android.view.TextureView;

import com.renrero.next.media.VideoScale;

/**
 * Plays a video file on a TextureView with the system's MediaPlayer: looped or once, with or
 * without sound, fitted by its scale type.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {
    private MediaPlayer player;
    private Surface surface;
    private MediaPlayer.OnPreparedListener preparedListener;
    private Uri uri;
    private boolean loop;
    /**
     * loop, sound and scaleType are kept so that a player created later by open picks them up;
     * their setters also apply them at once to a running player.
     */
    private boolean sound = true;
    private VideoScale.ScaleType scaleType = VideoScale.ScaleType.FIT_CENTER;
    /**
     * These stay 0 until the first video is prepared.
     */
    private int videoWidth;
    private int videoHeight;

    public TextureVideoView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        this.preparedListener = listener;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
        if (player != null) player.setLooping(loop);
    }

    public void setScaleType(VideoScale.ScaleType scaleType) {
        this.scaleType = scaleType;
        applyScale();
    }

    public void setSound(boolean sound) {
        this.sound = sound;
        if (player != null) player.setVolume(sound ? 1f : 0f, sound ? 1f : 0f);
    }

    public void setVideoURI(Uri uri) {
        this.uri = uri;
        // Without a texture yet, the URI is only stored, and onSurfaceTextureAvailable opens it
        // later.
        if (isAvailable()) open(getSurfaceTexture());
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void pause() {
        if (player != null && player.isPlaying()) player.pause();
    }

    public void resume() {
        if (player != null && !player.isPlaying()) player.start();
    }

    private void open(SurfaceTexture texture) {
        release();
        if (uri == null) return;
        player = new MediaPlayer();
        try {
            player.setDataSource(getContext(), uri);
            surface = new Surface(texture);
            player.setSurface(surface);
            player.setLooping(loop);
            // Applies the stored volume to the new player: 0 when muted, 1 otherwise.
            setSound(sound);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    videoWidth = mp.getVideoWidth();
                    videoHeight = mp.getVideoHeight();
                    applyScale();
                    mp.start();
                    if (preparedListener != null) preparedListener.onPrepared(mp);
                }
            });
            player.prepareAsync();
        } catch (Exception e) {
            release();
        }
    }

    private void applyScale() {
        // Uses the view's current size together with the recorded video size, so it runs again on
        // prepare and on every texture size change.
        setTransform(VideoScale.matrix(scaleType, getWidth(), getHeight(), videoWidth, videoHeight));
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        open(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        applyScale();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        release();
        // Returning true leaves the texture's release to TextureView. A later texture reopens the
        // stored URI with a new player, so playback starts over from the beginning.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
