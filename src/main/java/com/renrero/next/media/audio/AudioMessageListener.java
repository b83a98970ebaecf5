/*
 * Callback interface for a track's state changes and for switching to another track, possibly
 * null.
 */
package com.renrero.next.media.audio;

import android.support.annotation.Nullable;

import com.vk.im.ui.media.audiomsg.AudioMsgTrack;

public interface AudioMessageListener {
    void onTrackStateChanged(final AudioMsgTrack track);

    void onTrackChanged(@Nullable final AudioMsgTrack track);
}
