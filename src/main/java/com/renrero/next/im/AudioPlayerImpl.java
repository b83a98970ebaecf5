package com.renrero.next.im;

import com.vk.im.ui.media.audio.AudioPlayer;
import com.renrero.next.audio.AudioFacade;

/**
 * The IM screens' player of audio attaches: the app's music player, which outlives the screens.
 */
public final class AudioPlayerImpl implements AudioPlayer {

    @Override
    public void acquire() {
        AudioFacade.getPlayer();
    }

    @Override
    public void release() {
    }
}
