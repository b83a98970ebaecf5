package com.renrero.next.im;

import android.app.Activity;

import com.vk.im.ui.media.audiomsg.AudioMsgPlayer;
import com.renrero.next.audio.AudioFacade;
import com.renrero.next.media.audio.AudioMessagePlayerRegistry;

/**
 * The IM screens' voice message player: the app's voice message service, bound while a screen
 * holds it.
 */
public final class AudioMsgPlayerImpl implements AudioMsgPlayer {
    private final AudioFacade.PlayerKey key = new AudioFacade.PlayerKey();

    @Override
    public void attach(Activity activity) {
        if (activity != null) {
            AudioMessagePlayerRegistry.startPlayer(activity, key);
        }
    }

    @Override
    public void stop() {
        AudioMessagePlayerRegistry.stop();
    }

    @Override
    public void release() {
        AudioMessagePlayerRegistry.stopPlayer(key);
    }
}
