/*
 * Shows the audio attachments of a dialog history and links taps on its rows to a shared audio
 * player. Player state reaches the list through a listener that copies the current track into an
 * AudioTrackStore. The store's observed state feeds the AudioAttachesModel that the list renders
 * from. Taps go the other way through onItemClick, which starts, resumes or pauses playback
 * depending on the row's state. The listener is registered only while the view exists, from
 * onCreateView until onDestroyView.
 */
package com.vk.im.ui.components.attaches_history.attaches;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.vk.im.engine.ImEngine;
import com.vk.im.engine.models.attaches.MediaType;
import com.vk.im.ui.components.attaches_history.attaches.model.AttachesModel;
import com.vk.im.ui.components.attaches_history.attaches.model.audio.AudioAttachListItem;
import com.vk.im.ui.components.attaches_history.attaches.model.audio.AudioAttachesModel;
import com.vk.im.ui.components.attaches_history.attaches.model.audio.AudioTrackStore;
import com.vk.im.ui.components.attaches_history.attaches.view_controller.AttachViewCallbacks;
import com.vk.im.ui.components.attaches_history.attaches.view_controller.AudioAttachesViewController;
import com.vk.im.ui.media.audio.AudioPlayer;
import com.vk.im.ui.media.audio.AudioPlayerListener;
import com.vk.im.ui.media.audio.AudioTrack;

import java.util.List;

public final class AudioAttachViewController extends HistoryAttachesComponent {
    private final String stateKey = "key_audio_attach_state";
    private final Context context;
    private final AudioPlayer audioPlayer;
    private final AudioTrackStore audioModel;
    private final AudioAttachesModel listModel;
    private final AudioPlayerListener listener;

    public AudioAttachViewController(@NonNull ImEngine engine,
                              @NonNull Context context,
                              @NonNull MediaType mediaType,
                              int count,
                              @NonNull AudioPlayer audioPlayer) {
        super(engine, mediaType, count);
        this.context = context;
        this.audioPlayer = audioPlayer;

        audioModel = new AudioTrackStore();
        // The list model is built from the store's observed state, so each track the listener
        // stores can change how rows are shown.
        listModel = new AudioAttachesModel(audioModel.observeState());

        listener = new AudioPlayerListener() {
            @Override
            public void onStateChanged(@NonNull AudioPlayer audioPlayer) {
                // Runs on every player state change and stores the track exactly as the player
                // reports it, with no check here.
                AudioTrack audioTrack = audioPlayer.getCurrentTrack();
                audioModel.updateTrack(audioTrack);
            }
        };
    }

    public void onItemClick(@NonNull AudioAttachListItem item) {
        switch (item.getState()) {
            case EMPTY: {
                // A row with no playback state builds the playlist from every track the list model
                // holds, with the tapped attach's track as the one to start from.
                List<AudioTrack> audioTracks = listModel.getAudioTracks();
                audioPlayer.setPlaylist(audioTracks, new AudioTrack(item.getAttach()));
            }
            // falls through: playback starts right after the playlist is set
            case PAUSED:
                audioPlayer.play();
                break;
            case PLAYING:
                audioPlayer.pause();
                break;
            // Rows in any other state ignore the tap.
            default:
                return;
        }
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, ViewStub templateStub, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, templateStub, savedInstanceState);

        // The player is acquired and the listener added only after super has built the view.
        // onDestroyView undoes both.
        audioPlayer.acquire();
        audioPlayer.addListener(listener);

        return rootView;
    }

    @Override
    protected void onDestroyView() {
        super.onDestroyView();
        // Undoes onCreateView in reverse order: the listener comes off before the player is
        // released.
        audioPlayer.removeListener(listener);
        audioPlayer.release();
    }

    @NonNull
    @Override
    protected String getBundleModelKey() {
        return stateKey;
    }

    @NonNull
    @Override
    public AttachesModel getModel() {
        return listModel;
    }

    /**
     * Creates a new view controller on each call and gives it the context and this component.
     */
    @NonNull
    @Override
    protected AttachViewCallbacks createVC() {
        return new AudioAttachesViewController(context, this, 100);
    }
}
