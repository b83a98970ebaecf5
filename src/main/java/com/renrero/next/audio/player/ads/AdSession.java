/*
 * Runs the ads for one track. The constructor builds an ad engine configured with the user id, a
 * category id and the track's ad parameters. startAd and startAdAt store one CompletionCallback
 * per ad type and ask the engine for a preroll, midroll or postroll. The engine reports back
 * through the overridden a/b methods. Load with nothing to show, errors, completion and a
 * two-second preroll timeout all end in finishCurrentAd, which clears the pending type and then
 * calls and removes the stored callback. pendingType becomes non-null only when a banner starts,
 * and every change is announced through AdStateListener so AdAwarePlayer switches between ad and
 * content.
 */
package com.renrero.next.audio.player.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.my.target.ay;
import com.vk.auth.configs.AudioAdConfig;
import com.renrero.next.audio.MusicTrack;
import com.renrero.next.audio.PlayerAction;
import com.renrero.next.audio.player.MediaPlayerHelperI;
import com.renrero.next.audio.player.PlayerRefer;
import com.renrero.next.auth.AuthManager;
import com.renrero.next.utils.L;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Class that holds informations about current ad session.
 */
final class AdSession implements com.my.target.b.a_2.c, Runnable {
    /**
     * Bound to the main looper, so the timeout in run executes on the main thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * One slot per ad type, indexed by ordinal: startAdAt fills it, finishCurrentAd empties and
     * calls it, and reset clears all of them.
     */
    private final CompletionCallback[] players = new CompletionCallback[AudioAdConfig.Type.values().length];
    private final AdAwarePlayer adPlayer;
    private final AdStateListener playerCallback;
    private final boolean adsEnabled;
    private final MediaPlayerHelperI.PlayerCallback listener;

    /**
     * requestedType records the ad asked for; it moves into pendingType only when a banner starts.
     */
    private volatile AudioAdConfig.Type requestedType = null;
    private volatile AudioAdConfig.Type pendingType = null;

    /**
     * Most operations take the read lock and only run takes the write lock, so the timeout
     * teardown cannot interleave with them.
     */
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    /**
     * True from a preroll request until the engine reports back; run finishes the ad only if it is
     * still true.
     */
    private final AtomicBoolean timeoutPending = new AtomicBoolean(false);

    @Nullable
    private com.my.target.b.a_2 adEngine;

    /**
     * Counts banners started and is passed to AudioAdConfig.shouldShow for each decision.
     */
    private int completedCount = 0;

    private final PointTracker pointTracker = new PointTracker();

    /**
     * Filled from the engine when it reports loading; pointPlayed has the same length and flags
     * points already used by markPointPlayed.
     */
    private float[] timePoints = null;
    private boolean[] pointPlayed = null;
    private com.my.target.b.a_2.b currentPoint = null;

    private PlayerAction[] actions = null;

    AdSession(Context context, final MusicTrack track, AdAwarePlayer adPlayer, AdStateListener playerCallback, MediaPlayerHelperI.PlayerCallback listenerArg) {

        // Falls back to PlayerRefer.DEFAULT so listener is never null.
        listener = listenerArg != null ? listenerArg : PlayerRefer.DEFAULT;

        this.playerCallback = playerCallback;
        this.adPlayer = adPlayer;

        ay.a = true;
        // For ad-free tracks startAdAt finishes at once, so content starts without any engine
        // request.
        adsEnabled = !track.isAdFree();
        adEngine  = new com.my.target.b.a_2(69342, context);
        final com.my.target.common.b config = adEngine.a();
        config.a(String.valueOf(AuthManager.getCurrent().getUid()));
        config.b("vkcat_id", String.valueOf(listener.getCategoryId()));
        // Parameters whose string value is null are skipped.
        if (track.adParams != null) {
            for (String str : track.adParams.keySet()) {
                final String val = track.adParams.getString(str);
                if (val != null) {
                    config.b(str, val);
                }
            }
        }

        // Hands this session to the engine; run later passes null to the same method before
        // dropping the engine.
        adEngine.a(this);
    }

    /**
     * Every change of pendingType goes through here so the AdStateListener always hears about it.
     */
    private void scheduleType(AudioAdConfig.Type type) {
        pendingType = type;
        playerCallback.onAdStateChanged();
    }

    static boolean hasPendingType(AdSession session) {
        return session != null && session.pendingType != null;
    }

    static boolean isPrerollDisabled() {
        return false;
    }

    static boolean isMidrollDisabled() {
        return false;
    }

    static boolean isPostrollDisabled() {
        return false;
    }

    private void cancelTimeout() {
        try {
            lock.readLock().lock();
            timeoutPending.set(false);
            handler.removeCallbacks(this);
        } finally {
            lock.readLock().unlock();
        }
    }

    private void finishCurrentAd() {
        try {
            lock.readLock().lock();
            final AudioAdConfig.Type current;
            // requestedType is preferred because an ad that fails before its banner starts never
            // set pendingType. Example: a preroll is requested and the engine errors, so
            // requestedType is preroll and pendingType is null, and the preroll callback still
            // runs and starts content.
            if (requestedType != null) {
                current = requestedType;
            } else {
                current = pendingType;
            }
            requestedType = null;
            // The pending type is cleared and announced before the callback runs, so AdAwarePlayer
            // routes calls back to content before content is started.
            scheduleType(null);

            if (current != null) {
                final CompletionCallback callback = players[current.ordinal()];
                // The slot is emptied before the call, so each stored callback runs at most once.
                players[current.ordinal()] = null;
                if (callback != null) {
                    callback.onComplete();
                }
            }
        } finally {
            lock.readLock().unlock();
        }
    }

    final void reset() {
        try {
            lock.readLock().lock();
            // Dropping the callbacks means a discarded session can never start or resume content.
            for (int i = 0; i < players.length; ++i) {
                players[i] = null;
            }
            if (adEngine != null) {
                adEngine.g();
                adEngine.h();
            }
        } finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public final void a(float left, float duration, com.my.target.b.a_2 host) {
        L.logDebug(left, duration, host);
        // Elapsed time is duration minus what is left. Example: 10 s left of 30 s gives 20 s.
        pointTracker.onProgress(duration - left, duration, listener);
    }

    @Override
    public final void a(com.my.target.b.a_2 host) {
        // The timeout is cancelled first because the engine has answered.
        cancelTimeout();
        try {
            lock.readLock().lock();
            L.logDebug(host);
            pointTracker.onLoaded(listener);
            if (adEngine != null) {
                timePoints = adEngine.c();
            }
            if (timePoints != null) {
                pointPlayed = new boolean[timePoints.length];
            }
            if (adEngine != null) {
                // The engine receives the bridge before any ad is shown, creating the bridge on
                // first use.
                adEngine.a(adPlayer.getOrCreateAdBridge());
            }
            if (AudioAdConfig.shouldShow(AuthManager.getCurrent().getAudioAdConfig(), AudioAdConfig.Type.preroll, completedCount, listener)
                    && adEngine != null) {
                adEngine.i();
            } else {
                // When no preroll is shown, the skip is recorded and the current ad is finished,
                // which starts content.
                pointTracker.onSkipped(listener);
                finishCurrentAd();
            }
        } finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public final void a(com.my.target.b.a_2 host, com.my.target.b.a_2.b point) {
        L.logDebug(host, point);

        pointTracker.onBannerStarted(listener);

        // Counted when a banner starts, whether or not it later completes.
        ++completedCount;

        if (requestedType != null) {
            // The requested type becomes pending only now, so the wrapper switches to the ad side
            // when audio actually begins.
            scheduleType(requestedType);
            requestedType = null;
        }

        currentPoint = point;
        if (currentPoint != null) {
            final Set<PlayerAction> actionSet = new HashSet<>();

            // The set holds only playPause, so actions always has exactly one element while a
            // banner is active.
            actionSet.add(PlayerAction.playPause);

            actions = new PlayerAction[actionSet.size()];
            int i = 0;
            for (final PlayerAction action : actionSet) {
                actions[i] = action;
                ++i;
            }
        } else {
            actions = null;
        }
    }

    final void startAd(AudioAdConfig.Type type, CompletionCallback player) {
        startAdAt(type, player, 0);
    }

    /**
     * at is the second passed to the engine for a midroll; the other types ignore it.
     */
    final void startAdAt(AudioAdConfig.Type type, CompletionCallback player, int at) {
        try {
            lock.readLock().lock();
            players[type.ordinal()] = player;
            requestedType = type;

            if (adsEnabled) {
                switch (type) {
                    case preroll:
                        if (adEngine != null) {
                            adEngine.d();

                            pointTracker.onRequested(listener);

                            // A timeout is armed only for prerolls: if the engine has not answered
                            // within 2000 ms, run tears the engine down and finishes the ad.
                            timeoutPending.set(true);
                            handler.postDelayed(this, 2000L);
                        } else {
                            finishCurrentAd();
                        }
                        break;

                    case midlroll:
                        if (AudioAdConfig.shouldShow(AuthManager.getCurrent().getAudioAdConfig(), type, completedCount, listener)
                                && adEngine != null) {
                            adEngine.a(at);
                        } else {
                            pointTracker.onSkipped(listener);
                            finishCurrentAd();
                        }
                        break;

                    case postroll:
                        if (AudioAdConfig.shouldShow(AuthManager.getCurrent().getAudioAdConfig(), type, completedCount, listener)
                                && adEngine != null) {
                            adEngine.j();
                        } else {
                            pointTracker.onSkipped(listener);
                            finishCurrentAd();
                        }
                        break;

                    default: // do nothing
                }
            } else {
                // With ads disabled, the callback runs synchronously inside this call. For
                // example, play on an ad-free track starts content from within startAd.
                finishCurrentAd();
            }
        } finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public final void a(String reason, com.my.target.b.a_2 host) {
        // The timeout is cancelled, the reason is logged and the current ad is finished, so
        // playback moves on to content.
        cancelTimeout();
        L.logDebug(reason, host);
        finishCurrentAd();
    }

    /**
     * Compares the integer part of each point with the given second and flags the first unplayed
     * match. Example: with points {30.7, 60.0}, a call with 30 returns true once, and a repeated
     * call with 30 returns false.
     */
    final boolean markPointPlayed(int seconds) {
        if (timePoints != null) {
            for (int i = 0; i < timePoints.length; ++i) {
                if ((int) timePoints[i] == seconds) {
                    if (!pointPlayed[i]) {
                        pointPlayed[i] = true;
                        return true;
                    }
                }
            }
        }

        return false;
    }

    final float getCurrentPoint() {
        final com.my.target.b.a_2.b b = currentPoint;
        if (b == null) return 0F;
        // Gives 0 when no banner is active, otherwise the point's field a.
        return b.a;
    }

    @Override
    public final void b(com.my.target.b.a_2 host) {
        // Completion cancels the timeout, is recorded with the tracker and finishes the ad, which
        // runs the stored callback.
        cancelTimeout();

        L.logDebug(host);

        pointTracker.onCompleted(listener);

        finishCurrentAd();
    }

    @Override
    public final void b(com.my.target.b.a_2 host, com.my.target.b.a_2.b point) {
        L.logDebug(host, point);

        pointTracker.onBannerCompleted(listener);

        // With currentPoint cleared, getCurrentPoint returns 0 until the next banner starts.
        currentPoint = null;
    }

    @Override
    public final void b(String reason, com.my.target.b.a_2 host) {
        L.logDebug(reason, host);

        finishCurrentAd();
    }

    final PlayerAction[] getActions() {
        return actions;
    }

    final boolean pauseAdEngine() {
        try {
            lock.readLock().lock();
            // Returns false without an engine; otherwise it calls e() on the engine and reports
            // true.
            if (adEngine == null) return false;
            adEngine.e();
        } finally {
            lock.readLock().unlock();
        }

        return true;
    }

    final boolean resumeAdEngine() {
        if (adEngine != null) {
            adEngine.f();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final void run() {
        try {
            lock.writeLock().lock();
            // The engine is detached and discarded whenever this runs, so later midroll and
            // postroll requests find it null and finish at once.
            if (adEngine != null) {
                adEngine.a((com.my.target.b.a_2.c) null);
                adEngine.g();
                adEngine.h();
                adEngine = null;
            }

            // The flag is checked under the write lock, so an answer already processed through
            // cancelTimeout stops a second finishCurrentAd.
            if (timeoutPending.get()) {
                finishCurrentAd();
                timeoutPending.set(false);
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Stored per ad type and called at most once, when that ad ends or is skipped.
     */
    interface CompletionCallback {
        void onComplete();
    }

    static interface AdStateListener {
        void onAdStateChanged();
    }
}
