package com.renrero.next.im;

import android.app.Activity;

import com.vk.im.ui.media.audiomsg.AudioMsgPlayer;
import com.vk.im.ui.media.audiomsg.AudioMsgTrack;
import com.renrero.next.audio.AudioFacade;
import com.renrero.next.media.audio.AudioMessagePlayerRegistry;

import java.util.ArrayList;
import java.util.List;

/**
 * The IM screens' player of voice messages: the app's voice message service, one player per
 * screen that shows them.
 */
public final class AudioMsgPlayerImpl implements AudioMsgPlayer {
    private final AudioFacade.PlayerKey playerKey = new AudioFacade.PlayerKey();
    private boolean started;

    @Override
    public void attach(Activity activity) {
        if (activity != null && !started) {
            AudioMessagePlayerRegistry.startPlayer(activity, playerKey);
            started = true;
        }
    }

    @Override
    public void stop() {
        AudioMessagePlayerRegistry.stop();
    }

    @Override
    public void play(List<AudioMsgTrack> tracks, AudioMsgTrack start) {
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
        AudioMessagePlayerRegistry.stopPlayer(playerKey);
        started = false;
    }
}
