package com.vk.im.ui.components.pinned_msg.content;

import android.support.annotation.UiThread;

import com.vk.im.ui.media.audiomsg.AudioMsgListener;
import com.vk.im.ui.media.audiomsg.AudioMsgPlayer;

/**
 * Redraws pinned content on any change in audio-message playback.
 */
@UiThread
public final class PinnedAudioMsgListener implements AudioMsgListener {

    private final PinnedMsgContentPresenter presenter;

    public PinnedAudioMsgListener(PinnedMsgContentPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onPlaybackChanged(AudioMsgPlayer player) {
        // Refreshes the whole presenter, not just the affected track.
        presenter.refresh();
    }
}
