/*
 * Wraps a content player so that each track is preceded by a preroll ad, can be interrupted by
 * midroll ads at marked seconds, and passes its completion on only after a postroll. play creates
 * a fresh AdSession per track, and that session's completion callbacks start or resume the content
 * player. While the session has a pending ad type, index, position, buffer, duration, skip and
 * seek answer for the ad side instead of the content player. The ad side plays through an
 * AdEngineBridge created lazily by getOrCreateAdBridge, and both players report to this object,
 * which filters their events and forwards them to the outer listener.
 */
package com.renrero.next.audio.player.ads;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.vk.auth.configs.AudioAdConfig;
import com.renrero.next.audio.MusicTrack;
import com.renrero.next.audio.PlayerAction;
import com.renrero.next.audio.player.MediaPlayerHelperI;
import com.renrero.next.audio.player.PlayerState;
import com.renrero.next.utils.L;

/**
 * Wrapper player manages ad engine and prevents direct call of player methods.
 */
public final class AdAwarePlayer implements MediaPlayerHelperI, MediaPlayerHelperI.MediaPlayerHelperListener, AdSession.AdStateListener {
    /**
     * Kept only so getOrCreateAdBridge can build the ad bridge later with the same player type and
     * context.
     */
    private final Type type;
    private final Context context;

    private final MediaPlayerHelperI player;
    /**
     * Null until getOrCreateAdBridge first runs, so every use checks for null.
     */
    private AdEngineBridge adBridge;
    private MediaPlayerHelperI.MediaPlayerHelperListener listener;

    private final int playerIndex;
    private final int adIndex;

    /**
     * Tracked here rather than read from the content player; ad callbacks read it to decide
     * whether content should start or resume.
     */
    @NonNull
    private PlayerState state = PlayerState.IDLE;
    /**
     * Replaced on every play; whether it has a pending type decides if calls go to the ad side or
     * to content.
     */
    private AdSession adSession;

    public AdAwarePlayer(Type type, Context context, int index, int adPlayerIndex, MediaPlayerHelperI.MediaPlayerHelperListener listener) {
        this.type = type;
        this.context = context;
        // The passed indices are not used: the content player is always 0, the ad player always 1.
        playerIndex = 0;
        adIndex = 1;
        this.listener = listener;
        this.player = PlayerFactory.create(type, context, 0, this);
    }

    @Override
    public final void release() {
        player.release();
        if (adBridge != null) adBridge.release();
        if (adSession != null) {
            adSession.reset();
            adSession = null;
        }
        state = PlayerState.STOPPED;
    }

    @Override
    public final boolean canSkip() {
        if (AdSession.hasPendingType(adSession)) {
            // While an ad is pending, isPostrollDisabled returns false, so skipping is reported as
            // allowed.
            return !AdSession.isPostrollDisabled();
        } else {
            return player.canSkip();
        }
    }

    @Override
    public final void stop() {
        player.stop();
        if (adBridge != null) adBridge.stop();
        // The session is not reset here, so a preroll that finishes later sees STOPPED and does
        // not start the content player.
        state = PlayerState.STOPPED;
    }

    @NonNull
    @Override
    public final PlayerState getState() {
        return state;
    }

    @Override
    public final int getIndex() {
        // Gives 1 while an ad is pending and 0 otherwise, the same rule onAdStateChanged reports.
        if (AdSession.hasPendingType(adSession)) return adIndex;
        return playerIndex;
    }

    @Override
    public final void a(float volume) {
        player.a(volume);
        if (adBridge != null) adBridge.a(volume);
    }

    @Override
    public final void play(@Nullable final MusicTrack track, String url, @Nullable final PlayerCallback playerCallback) {
        // Set before the preroll so the completion callback sees PLAYING unless the user pauses or
        // stops in the meantime.
        state = PlayerState.PLAYING;

        player.stop();

        // Resetting clears the old session's stored callbacks, so an ad from the previous track
        // can no longer start that track.
        if (adSession != null) adSession.reset();
        adSession = new AdSession(context, track, this, this, playerCallback);

        adSession.startAd(AudioAdConfig.Type.preroll, new AdSession.CompletionCallback() {
            @Override
            public final void onComplete() {
                try {
                    // If the user paused during the preroll, content is started and paused at once
                    // so the player matches the PAUSED state.
                    if (state == PlayerState.PLAYING || state == PlayerState.PAUSED) {
                        player.play(track, url, playerCallback);
                        if (state == PlayerState.PAUSED) {
                            player.pause();
                        }
                    }
                } catch (final Exception exc) {
                    L.logError(exc);
                    listener.onError(AdAwarePlayer.this, MediaPlayerHelperI.MediaPlayerHelperListener.ErrorType.unknown);
                }
            }
        });
    }

    @Override
    public final void onCompleted(@NonNull final MediaPlayerHelperI other) {
        // Content finishing (index 0) starts a postroll and reports completion only once it ends;
        // completions from the ad bridge go straight through. With no session, nothing is
        // forwarded.
        if (other.getIndex() == playerIndex) {
            if (adSession != null) {
                adSession.startAd(AudioAdConfig.Type.postroll, new AdSession.CompletionCallback() {
                    @Override
                    public final void onComplete() {
                        listener.onCompleted(other);
                    }
                });
            }
        } else {
            listener.onCompleted(other);
        }
    }

    @Override
    public final void onStarted(@NonNull MediaPlayerHelperI other, int duration) {
        listener.onStarted(other, duration);
    }

    @Override
    public final void onError(@NonNull MediaPlayerHelperI other, MediaPlayerHelperI.MediaPlayerHelperListener.ErrorType type) {
        listener.onError(other, type);
    }

    @Override
    public final boolean seek(int msec) {
        if (AdSession.hasPendingType(adSession)) return AdSession.isPrerollDisabled();
        return player.seek(msec);
    }

    @Override
    public final void setSpeed(float speed) {
        if (player != null) {
            player.setSpeed(speed);
        }
    }

    @Override
    public final void onPlayerChanged(int index) {
        listener.onPlayerChanged(index);
    }

    @Override
    public final void onProgress(@NonNull MediaPlayerHelperI other, int position) {
        // Example: position 30500 ms gives 30 s. Because && short-circuits, content is paused only
        // when an unplayed point at second 30 has just been marked, so later progress calls in
        // that same second do not start a second midroll.
        final int seconds = position / 1000;
        if (playerIndex == other.getIndex()
                && adSession != null
                && adSession.markPointPlayed(seconds)
                && player.pause()) {
            adSession.startAdAt(AudioAdConfig.Type.midlroll, new AdSession.CompletionCallback() {
                @Override
                public final void onComplete() {
                    // Content resumes only if the wrapper is still PLAYING; if the user paused
                    // during the midroll, it stays paused.
                    if (state == PlayerState.PLAYING) {
                        player.resume();
                    }
                }
            }, seconds);
        }
        listener.onProgress(other, position);
    }

    @Override
    public final void onBufferUpdate(@NonNull MediaPlayerHelperI other, int percent) {
        // Buffer updates from the ad bridge (index 1) are not forwarded.
        if (other.getIndex() == playerIndex) {
            listener.onBufferUpdate(other, percent);
        }
    }

    @Override
    public final PlayerCallback getPlayerCallback() {
        return player.getPlayerCallback();
    }

    @Override
    public final boolean canSeek() {
        if (AdSession.hasPendingType(adSession)) return AdSession.isMidrollDisabled();
        return true;
    }

    @Override
    public final boolean resume() {
        // During an ad, resumeAdEngine returns true whenever an engine exists. The wrapper moves
        // to PLAYING only when the chosen call reports success.
        if (state == PlayerState.PAUSED) {
            final boolean pending = AdSession.hasPendingType(adSession);
            final boolean needResume;
            if (pending) {
                needResume = adSession.resumeAdEngine();
            } else {
                needResume = player.resume();
            }

            if (needResume) {
                state = PlayerState.PLAYING;
            }
            return needResume;
        } else {
            return false;
        }
    }

    @Override
    public final boolean pause() {
        if (state == PlayerState.PLAYING) {
            final boolean pending = AdSession.hasPendingType(adSession);
            final boolean needPause;

            if (pending) {
                needPause = adSession.pauseAdEngine();
            } else {
                needPause = player.pause();
            }

            if (needPause) {
                state = PlayerState.PAUSED;
            }
            return needPause;
        } else {
            return false;
        }
    }

    @Override
    public final long getDuration() {
        if (AdSession.hasPendingType(adSession)) {
            // During an ad, the duration is the float from getCurrentPoint truncated to long, or 0
            // when no banner is active.
            return (long) adSession.getCurrentPoint();
        } else {
            return player.getDuration();
        }
    }

    @Override
    public final long getPosition() {
        if (AdSession.hasPendingType(adSession)) {
            // With no bridge created yet there is no ad audio, so 0 is reported.
            if (adBridge == null) {
                return 0;
            } else {
                return adBridge.getPosition();
            }
        } else {
            return player.getPosition();
        }
    }

    @Override
    public final int getBufferPercent() {
        if (AdSession.hasPendingType(adSession)) {
            if (adBridge == null) {
                return 0;
            } else {
                return adBridge.getBufferPercent();
            }
        } else {
            return player.getBufferPercent();
        }
    }

    /**
     * Synchronized so that concurrent callers share one bridge. The bridge is built with adIndex 1
     * and this wrapper as its listener.
     */
    final synchronized com.my.target.b.b getOrCreateAdBridge() {
        if (adBridge == null) {
            adBridge = new AdEngineBridge(type, context, adIndex, this);
        }

        return adBridge;
    }

    @Override
    public final void onAdStateChanged() {
        // Tells the outer listener which player is now active, ad (1) or content (0).
        onPlayerChanged(AdSession.hasPendingType(adSession) ? adIndex : playerIndex);
    }

    public final PlayerAction[] getActions() {
        if (adSession == null) {
            // Null until the first play; after that, the session's actions, which are themselves
            // null outside a banner.
            return null;
        } else {
            return adSession.getActions();
        }
    }
}
