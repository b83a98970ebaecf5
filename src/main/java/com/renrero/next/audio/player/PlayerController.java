package com.renrero.next.audio.player;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.renrero.next.audio.MusicTrack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The music player: its queue, where it stands in it and what it does at a track's end. It plays through a
 * MediaPlayerHelperI and keeps PlayerService running while a track is loaded.
 */
public final class PlayerController implements MediaPlayerHelperI.MediaPlayerHelperListener {
    /** Past this point "previous" starts the track again instead of going back. */
    private static final int RESTART_THRESHOLD_MS = 3000;

    private final Context context;
    private final MediaPlayerHelperI player;
    private final List<PlayerTrack> queue = new ArrayList<>();
    private final List<PlayerTrack> queueView = Collections.unmodifiableList(queue);
    private final List<PlayerEventListener> listeners = new CopyOnWriteArrayList<>();

    private int index = -1;
    private long lastUniqueId;
    @NonNull
    private PlayerState state = PlayerState.IDLE;
    @NonNull
    private LoopMode loopMode = LoopMode.NONE;
    private boolean shuffled;
    @NonNull
    private PlayerRefer refer = PlayerRefer.DEFAULT;
    private int position;
    private int duration;
    private int buffered;

    public PlayerController(Context context) {
        this.context = context.getApplicationContext();
        this.player = MediaPlayerHelperI.PlayerFactory.create(MediaPlayerHelperI.Type.ads, this.context, 0, this);
    }

    public void addListener(PlayerEventListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(PlayerEventListener listener) {
        listeners.remove(listener);
    }

    @NonNull
    public PlayerState getState() {
        return state;
    }

    public boolean isPlaying() {
        return state == PlayerState.PLAYING;
    }

    @NonNull
    public PlayerInfo getPlayerInfo() {
        return new PlayerInfo(getCurrentTrack(), position, duration, buffered);
    }

    @Nullable
    public PlayerTrack getCurrentTrack() {
        return index >= 0 && index < queue.size() ? queue.get(index) : null;
    }

    public int getCurrentIndex() {
        return index;
    }

    /**
     * The queue as the player holds it: the same list on every call, changing with the queue.
     */
    public List<PlayerTrack> getQueue() {
        return queueView;
    }

    @NonNull
    public PlayerRefer getRefer() {
        return refer;
    }

    @NonNull
    public LoopMode getLoopMode() {
        return loopMode;
    }

    public void setLoopMode(@NonNull LoopMode loopMode) {
        this.loopMode = loopMode;
    }

    public boolean isShuffled() {
        return shuffled;
    }

    /**
     * Puts the tracks in the queue in place of what it held and plays the one at index. Shuffled, the chosen track
     * stays first and the rest follow in random order.
     */
    public void playTracks(List<? extends MusicTrack> tracks, int index, @Nullable PlayerRefer refer, boolean shuffle) {
        if (tracks.isEmpty()) {
            return;
        }
        int start = Math.max(0, Math.min(index, tracks.size() - 1));
        List<MusicTrack> order = new ArrayList<>(tracks);
        if (shuffle) {
            MusicTrack first = order.remove(start);
            Collections.shuffle(order);
            order.add(0, first);
            start = 0;
        }
        queue.clear();
        for (MusicTrack track : order) {
            queue.add(new PlayerTrack(track, ++lastUniqueId));
        }
        this.shuffled = shuffle;
        this.refer = refer == null ? PlayerRefer.DEFAULT : refer;
        notifyQueueChanged();
        playAt(start);
    }

    /**
     * Adds the tracks at the end of the queue.
     */
    public void addTracks(List<? extends MusicTrack> tracks) {
        insert(queue.size(), tracks);
    }

    /**
     * Puts the tracks right after the current one.
     */
    public void addToPlayNext(List<? extends MusicTrack> tracks) {
        insert(index + 1, tracks);
    }

    private void insert(int at, List<? extends MusicTrack> tracks) {
        List<PlayerTrack> added = new ArrayList<>(tracks.size());
        for (MusicTrack track : tracks) {
            added.add(new PlayerTrack(track, ++lastUniqueId));
        }
        queue.addAll(at, added);
        notifyQueueChanged();
    }

    /**
     * Takes the entries with these unique ids out of the queue. When the current one goes, the track that comes into
     * its place plays if the player was playing; with the queue empty, the player stops.
     */
    public void removeTracks(Long[] uniqueIds) {
        PlayerTrack current = getCurrentTrack();
        boolean currentRemoved = false;
        int newIndex = index;
        for (Long id : uniqueIds) {
            for (int i = 0; i < queue.size(); i++) {
                if (queue.get(i).getUniqueId() == id) {
                    if (queue.get(i) == current) {
                        currentRemoved = true;
                    } else if (i < newIndex) {
                        newIndex--;
                    }
                    queue.remove(i);
                    break;
                }
            }
        }
        notifyQueueChanged();
        if (!currentRemoved) {
            index = newIndex;
        } else if (queue.isEmpty()) {
            index = -1;
            stop();
        } else {
            boolean wasPlaying = state == PlayerState.PLAYING;
            index = Math.min(newIndex, queue.size() - 1);
            if (wasPlaying) {
                playAt(index);
            } else {
                stop();
            }
        }
    }

    /**
     * Marks the queued entries of a track as deleted from the user's music.
     */
    public void markDeleted(String fullId) {
        for (PlayerTrack track : queue) {
            if (track.getFullId().equals(fullId)) {
                track.deleted = true;
            }
        }
        notifyQueueChanged();
    }

    public void play() {
        if (state == PlayerState.PAUSED && player.resume()) {
            setState(PlayerState.PLAYING);
        } else if (state != PlayerState.PLAYING && getCurrentTrack() != null) {
            playAt(index);
        }
    }

    public void pause() {
        if (player.pause()) {
            setState(PlayerState.PAUSED);
        }
    }

    public void togglePlayPause() {
        if (state == PlayerState.PLAYING) {
            pause();
        } else {
            play();
        }
    }

    public void stop() {
        player.stop();
        position = 0;
        buffered = 0;
        setState(PlayerState.STOPPED);
    }

    /**
     * Goes to the next track; after the last one it wraps round in LIST mode, else playback stops.
     */
    public void playNext() {
        if (queue.isEmpty()) {
            return;
        }
        if (index + 1 < queue.size()) {
            playAt(index + 1);
        } else if (loopMode == LoopMode.LIST) {
            playAt(0);
        } else {
            stop();
        }
    }

    /**
     * Starts the track again when it has played more than three seconds (or is the first and no loop wraps round),
     * else goes to the one before.
     */
    public void playPrevious() {
        if (queue.isEmpty()) {
            return;
        }
        if (position > RESTART_THRESHOLD_MS || (index == 0 && loopMode != LoopMode.LIST)) {
            rewind();
        } else {
            playAt(index > 0 ? index - 1 : queue.size() - 1);
        }
    }

    public void rewind() {
        seekTo(0);
    }

    public void seekTo(int msec) {
        if (player.seekTo(msec)) {
            position = msec;
            notifyProgress();
        }
    }

    public void setSpeed(float speed) {
        player.setSpeed(speed);
    }

    private void playAt(int i) {
        index = i;
        position = 0;
        duration = 0;
        buffered = 0;
        PlayerTrack track = queue.get(i);
        player.play(track, playUrl(track), refer);
        PlayerInfo info = getPlayerInfo();
        for (PlayerEventListener l : listeners) {
            l.onTrackChanged(info);
        }
        setState(PlayerState.PLAYING);
        context.startService(new Intent(context, PlayerService.class));
    }

    /**
     * What the player is given: the track's full id ("mid", naming its cache file) and its address ("url").
     */
    private static String playUrl(PlayerTrack track) {
        Uri.Builder builder = new Uri.Builder().scheme("audio").authority("track").appendQueryParameter("mid", track.getFullId());
        if (track.url != null) {
            builder.appendQueryParameter("url", track.url);
        }
        return builder.build().toString();
    }

    private void setState(PlayerState state) {
        this.state = state;
        PlayerInfo info = getPlayerInfo();
        for (PlayerEventListener l : listeners) {
            l.onPlayerStateChanged(state, info);
        }
    }

    private void notifyQueueChanged() {
        for (PlayerEventListener l : listeners) {
            l.onQueueChanged(queueView);
        }
    }

    private void notifyProgress() {
        PlayerInfo info = getPlayerInfo();
        for (PlayerEventListener l : listeners) {
            l.onProgressChanged(info);
        }
    }

    @Override
    public void onPrepared(MediaPlayerHelperI player, int duration) {
        this.duration = duration;
        notifyProgress();
    }

    /**
     * At a track's end: TRACK mode plays it again, otherwise the queue goes on.
     */
    @Override
    public void onCompletion(MediaPlayerHelperI player) {
        PlayerInfo info = getPlayerInfo();
        for (PlayerEventListener l : listeners) {
            l.onTrackCompleted(info);
        }
        if (loopMode == LoopMode.TRACK) {
            playAt(index);
        } else {
            playNext();
        }
    }

    @Override
    public void onError(MediaPlayerHelperI player, ErrorType type) {
        stop();
    }

    @Override
    public void onProgress(MediaPlayerHelperI player, int position) {
        this.position = position;
        notifyProgress();
    }

    @Override
    public void onBufferingUpdate(MediaPlayerHelperI player, int percent) {
        this.buffered = percent;
        PlayerInfo info = getPlayerInfo();
        for (PlayerEventListener l : listeners) {
            l.onSecondaryProgressChanged(info);
        }
    }
}
