package com.renrero.next.im;

import com.vk.core.util.AppContextHolder;
import com.vk.im.ui.media.audio.AudioPlayer;
import com.renrero.next.audio.player.PlayerServiceConnection;

/**
 * The IM screens' player of audio attachments: the app's music player, whose service is started
 * and bound while a screen holds it.
 */
public final class AudioPlayerImpl implements AudioPlayer {
    private PlayerServiceConnection connection;

    @Override
    public void acquire() {
        if (connection == null) {
            connection = new PlayerServiceConnection(null);
            connection.start(AppContextHolder.context);
        }
    }

    /** Lets go of the player; what it plays goes on. */
    @Override
    public void release() {
        if (connection != null) {
            connection.unbind();
            connection = null;
        }
    }
}
