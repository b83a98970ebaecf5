/*
 * Adapts the app's voice-message player registry to the IM UI's AudioMsgPlayer interface. attach
 * starts a player under this object's own key and subscribes to its events, at most once until
 * release unsubscribes and stops it; attach may then start it again. Playback calls go straight to
 * the registry, and each track or state change is passed on to this object's listeners.
 */
package com.renrero.next.im;

import android.app.Activity;

import com.vk.im.ui.media.audiomsg.AudioMsgListener;
import com.vk.im.ui.media.audiomsg.AudioMsgPlayer;
import com.vk.im.ui.media.audiomsg.AudioMsgTrack;
import com.renrero.next.audio.AudioFacade;
import com.renrero.next.media.audio.AudioMessageListener;
import com.renrero.next.media.audio.AudioMessagePlayerRegistry;

import java.util.ArrayList;
import java.util.List;

/**
 * The IM screens' player of voice messages: the app's voice message service, one player per
 * screen that shows them.
 */
public final class AudioMsgPlayerImpl implements AudioMsgPlayer {
    /**
     * This key identifies this player to the registry, so that the start, listener and stop calls
     * made for one screen match up.
     */
    private final AudioFacade.PlayerKey playerKey = new AudioFacade.PlayerKey();
    private boolean started;
    private final List<AudioMsgListener> listeners = new ArrayList<>();
    /** The service's playback changes, handed on to this player's listeners. */
    private final AudioMessageListener events = new AudioMessageListener() {
        @Override
        public void onTrackStateChanged(AudioMsgTrack track) {
            notifyListeners();
        }

        @Override
        public void onTrackChanged(AudioMsgTrack track) {
            notifyListeners();
        }
    };

    @Override
    public void attach(Activity activity) {
        // The started flag makes repeated attach calls do nothing until release; a null activity
        // starts nothing.
        if (activity != null && !started) {
            AudioMessagePlayerRegistry.startPlayer(activity, playerKey);
            AudioMessagePlayerRegistry.addListener(playerKey, events);
            started = true;
        }
    }

    @Override
    public void addListener(AudioMsgListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(AudioMsgListener listener) {
        listeners.remove(listener);
    }

    private void notifyListeners() {
        // Iterating a copy lets a listener remove itself during the callback without breaking the
        // loop.
        for (AudioMsgListener listener : new ArrayList<>(listeners)) {
            listener.onPlaybackChanged(this);
        }
    }

    @Override
    public void stop() {
        AudioMessagePlayerRegistry.stop();
    }

    @Override
    public void play(List<AudioMsgTrack> tracks, AudioMsgTrack start) {
        // The tracks are copied, so later changes to the caller's list do not alter the playlist
        // given to the registry.
        AudioMessagePlayerRegistry.setPlaylist(new ArrayList<>(tracks));
        AudioMessagePlayerRegistry.play(start, "im");
    }

    @Override
    public void pause() {
        AudioMessagePlayerRegistry.pause();
    }

    @Override
    public void seek(float progress) {
        AudioMessagePlayerRegistry.seek(progress);
    }

    @Override
    public void release() {
        AudioMessagePlayerRegistry.removeListener(playerKey, events);
        AudioMessagePlayerRegistry.stopPlayer(playerKey);
        started = false;
    }
}
