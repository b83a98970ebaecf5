package com.renrero.next.media;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

import com.vk.lists.RecyclerUtils;
import com.vk.video.center.CenterItemFinder;

import java.util.HashSet;
import java.util.Set;

import kotlin.Triple;

/**
 * Whether a full-screen media viewer (the gif viewer) is showing: while one is, it has the media
 * to itself and the lists' inline players hold off. A list's own inline player (create) plays the
 * playable item nearest the list's centre, unless a screen holding it paused it or all are paused.
 */
public final class MediaPlayback {
    private static volatile boolean active;
    private static volatile boolean fullscreen;
    private static final MediaPlayback INSTANCE = new MediaPlayback();
    /** The player a full-screen video dialog shows, handed on from a list's inline one. */
    private VideoPlaybackController currentSession;

    private static volatile boolean globalPause;
    private final CenterItemFinder finder = new CenterItemFinder();
    private final Set<Integer> pausedBy = new HashSet<>();
    @Nullable
    private MediaListProvider provider;
    @Nullable
    private MediaSource2 playing;
    /** How far bars cover the list's top, by the screen that set it. */
    private int topOffset;

    private MediaPlayback() {
    }

    /** A list's own inline player. */
    public static MediaPlayback create(Context context) {
        return new MediaPlayback();
    }

    /** Holds every list's inline player off (or lets them play again). */
    public static void setGlobalPause(boolean pause) {
        globalPause = pause;
    }

    public void setProvider(@Nullable MediaListProvider provider) {
        this.provider = provider;
    }

    public void setTopOffset(int offset, int owner) {
        topOffset = offset;
    }

    public void pause(int owner) {
        pausedBy.add(owner);
        stop();
    }

    public void resume(int owner) {
        pausedBy.remove(owner);
    }

    public void onDataChanged() {
        update();
    }

    /** Plays the playable item nearest the list's centre, after the list moved or changed. */
    public void update() {
        RecyclerView list = provider != null ? provider.getRecyclerView() : null;
        if (globalPause || !pausedBy.isEmpty() || list == null) {
            return;
        }
        int first = RecyclerUtils.findFirstVisible(list);
        Triple<Integer, HolderPosition, MediaSource2> found = finder.findMostCenteredItem(provider, first, RecyclerUtils.findLastVisible(list) - first);
        MediaSource2 next = found != null ? found.getThird() : null;
        if (next != playing) {
            stop();
            playing = next;
            if (next != null) {
                next.requestLoad(true);
            }
        }
    }

    private void stop() {
        if (playing != null) {
            playing.resetFocus();
            playing = null;
        }
    }

    /** The viewer shows (resumed) or not (paused); the second flag is whether it plays. */
    public static void setActive(boolean active, boolean playing) {
        MediaPlayback.active = active;
    }

    public static boolean isActive() {
        return active;
    }

    /** A video plays full screen (the video dialog is resumed). */
    public static void setFullscreen(boolean fullscreen) {
        MediaPlayback.fullscreen = fullscreen;
    }

    public static MediaPlayback getInstance(Context context) {
        return INSTANCE;
    }

    /** A video dialog opens on the player. */
    public void attach(@Nullable VideoPlaybackController session) {
        currentSession = session;
    }

    @Nullable
    public VideoPlaybackController getCurrentSession() {
        return currentSession;
    }

    /** The dialog closed: its view, if given, no longer shows the player. */
    public void release(VideoPlaybackController session, @Nullable VideoPlayer view) {
        if (view != null) {
            session.releaseView(view);
        }
        if (currentSession == session) {
            currentSession = null;
        }
    }
}
