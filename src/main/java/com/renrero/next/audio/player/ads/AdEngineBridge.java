/*
 * Adapts a player created by PlayerFactory to the ad engine's player interface. Engine commands
 * arriving through the short-named methods drive that player and are confirmed through the
 * registered callback only when the player call succeeds. Player events go first to the listener
 * (the AdAwarePlayer) and then, if a callback is set, to the engine. Durations and positions are
 * converted from milliseconds to seconds for the engine, while the MediaPlayerHelperI methods
 * delegate unchanged.
 */
package com.renrero.next.audio.player.ads;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.renrero.next.audio.MusicTrack;
import com.renrero.next.audio.player.MediaPlayerHelperI;
import com.renrero.next.audio.player.PlayerState;
import com.renrero.next.utils.L;

/**
 * Bridges the ad engine's player interface to a media player helper and reports its events to the ad engine.
 */
final class AdEngineBridge implements com.my.target.b.b, MediaPlayerHelperI, MediaPlayerHelperI.MediaPlayerHelperListener {
    /**
     * Set by a(callback) and null until then, so every event checks it before notifying.
     */
    private com.my.target.b.b.a_2 callback;

    private final MediaPlayerHelperI.Type type;
    private final Context context;

    private final MediaPlayerHelperI player;
    private MediaPlayerHelperI.MediaPlayerHelperListener listener;

    AdEngineBridge(MediaPlayerHelperI.Type type, Context context, int index, MediaPlayerHelperI.MediaPlayerHelperListener listener) {
        this.type = type;
        this.context = context;
        this.listener = listener;
        this.player = PlayerFactory.create(type, context, index, this);
    }

    @Override
    public final void S_() {
        // The callback's b() is called only when the pause actually succeeded.
        if (player.pause()) {
            if (callback != null) {
                callback.b();
            }
        }
    }

    @Override
    public final void T_() {
        // Unlike S_, this always calls the callback's d() after stopping, whatever the player did.
        player.stop();
        if (callback != null) {
            callback.d();
        }
    }

    @Override
    public final void release() {
        player.release();
    }

    @Override
    public final boolean canSkip() {
        return player.canSkip();
    }

    @Override
    public final void stop() {
        player.stop();
    }

    @NonNull
    @Override
    public final PlayerState getState() {
        return player.getState();
    }

    @Override
    public final int getIndex() {
        return player.getIndex();
    }

    @Override
    public final float a() {
        // Example: a duration of 15500 ms is reported as 15.5.
        return (float) player.getDuration() / 1000f;
    }

    @Override
    public final void a(float volume) {
        player.a(volume);
        if (callback != null) {
            callback.a(volume);
        }
    }

    @Override
    public final void a(Uri src) {
        try {
            // The ad is played from its URI with no track or callback. A failure to start is logged
            // and reported to the engine; later playback errors reach the engine through onError.
            player.play(null, type.resolveSource(null, String.valueOf(src)), null);
        } catch (final Exception exc) {
            L.logError(exc);
            if (callback != null) {
                callback.a(String.valueOf(exc));
            }
        }
    }

    @Override
    public final void a(com.my.target.b.b.a_2 callback) {
        // Replaces any earlier callback; passing null stops all engine notifications.
        this.callback = callback;
    }

    @Override
    public final void play(@Nullable MusicTrack track, String url, @Nullable PlayerCallback playerCallback) {
        player.play(track, url, playerCallback);
    }

    @Override
    public final void onCompleted(@NonNull MediaPlayerHelperI other) {
        // The listener is told first, then the engine through e(), in that order for each event
        // below.
        listener.onCompleted(other);
        if (callback != null) {
            callback.e();
        }
    }

    @Override
    public final void onStarted(@NonNull MediaPlayerHelperI other, int duration) {
        listener.onStarted(other, duration);
        L.logTagged("myTarget", callback);
        if (callback != null) {
            callback.a();
        }
    }

    @Override
    public final void onError(@NonNull MediaPlayerHelperI other, ErrorType type) {
        listener.onError(other, type);
        if (callback != null) {
            // The engine receives the error type as its string form.
            callback.a(String.valueOf(type));
        }
    }

    @Override
    public final boolean seek(int msec) {
        return player.seek(msec);
    }

    @Override
    public final float b() {
        // Example: a position of 2250 ms is reported as 2.25.
        return (float) player.getPosition() / 1000f;
    }

    @Override
    public final void setSpeed(float speed) {
        player.setSpeed(speed);
    }

    @Override
    public final void onPlayerChanged(int index) {
        listener.onPlayerChanged(index);
    }

    @Override
    public final void onProgress(@NonNull MediaPlayerHelperI other, int position) {
        listener.onProgress(other, position);
    }

    @Override
    public final Context c() {
        return context;
    }

    @Override
    public final void onBufferUpdate(@NonNull MediaPlayerHelperI other, int percent) {
        listener.onBufferUpdate(other, percent);
    }

    @Override
    public final PlayerCallback getPlayerCallback() {
        return player.getPlayerCallback();
    }

    @Override
    public final void e() {
        // The callback's c() is called only if resume succeeded.
        if (player.resume()) {
            if (callback != null) {
                callback.c();
            }
        }
    }

    @Override
    public final boolean canSeek() {
        return player.canSeek();
    }

    @Override
    public final void g() {
        // Releases the wrapped player, the same as release().
        player.release();
    }

    @Override
    public final boolean resume() {
        return player.resume();
    }

    @Override
    public final boolean pause() {
        return player.pause();
    }

    @Override
    public final long getDuration() {
        return player.getDuration();
    }

    @Override
    public final long getPosition() {
        return player.getPosition();
    }

    @Override
    public final int getBufferPercent() {
        return player.getBufferPercent();
    }
}
