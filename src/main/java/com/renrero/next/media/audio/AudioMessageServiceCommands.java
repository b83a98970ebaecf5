/*
 * Static helpers that control the audio message service by sending it explicit start intents, each
 * carrying one action string and its extras. Every action name is built by AudioUtils.action from
 * the service class and a verb. Each command takes the application context from AppContextHolder,
 * so callers pass no context.
 */
package com.renrero.next.media.audio;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.vk.core.util.AppContextHolder;
import com.vk.im.ui.media.audiomsg.AudioMsgTrack;
import com.renrero.next.AudioMessagePlayerService;
import com.renrero.next.audio.utils.AudioUtils;

import java.util.ArrayList;

public class AudioMessageServiceCommands {
    public static final String actionPlay      = AudioUtils.action(AudioMessagePlayerService.class, "PLAY");
    public static final String actionStop      = AudioUtils.action(AudioMessagePlayerService.class, "STOP");
    public static final String actionSeek      = AudioUtils.action(AudioMessagePlayerService.class, "SEEK");
    public static final String actionPause     = AudioUtils.action(AudioMessagePlayerService.class, "PAUSE");
    public static final String actionSetStream = AudioUtils.action(AudioMessagePlayerService.class, "SET_STREAM");
    public static final String actionAddTracks = AudioUtils.action(AudioMessagePlayerService.class, "ADD_TRACKS");
    public static final String actionSetPlaylist = AudioUtils.action(AudioMessagePlayerService.class, "SET_PLAYLIST");

    /**
     * The action is set on the intent and the service class as its component, so startService
     * targets this service explicitly; the data URI is null.
     */
    private static Intent createIntent(Context context, String action) {
        return new Intent(action, null, context, AudioMessagePlayerService.class);
    }

    public static void pause() {
        Context context = AppContextHolder.context;
        context.startService(createIntent(context, actionPause));
    }

    /**
     * progress is sent as a float extra; its range is not checked here.
     */
    public static void seek(float progress) {
        Context context = AppContextHolder.context;
        Intent intent = createIntent(context, actionSeek);
        intent.putExtra("progress", progress);
        context.startService(intent);
    }

    public static void play(@NonNull AudioMsgTrack track,
                            @NonNull String source) {
        Context context = AppContextHolder.context;
        Intent intent = createIntent(context, actionPlay);
        // The track and the source string go in as extras under the keys track and source.
        intent.putExtra("track", track);
        intent.putExtra("source", source);
        context.startService(intent);
    }


    public static void setPlaylist(ArrayList<AudioMsgTrack> tracks) {
        Context context = AppContextHolder.context;
        Intent intent = createIntent(context, actionSetPlaylist);
        // Stored as a parcelable array list under tracks, so AudioMsgTrack must be Parcelable for
        // this call to compile.
        intent.putParcelableArrayListExtra("tracks", tracks);
        context.startService(intent);
    }

    public static void setFrontSpeaker(boolean useFront) {
        Context context = AppContextHolder.context;
        Intent intent = createIntent(context, actionSetStream);
        // true selects the front speaker and is sent with the SET_STREAM action.
        intent.putExtra("front_speaker", useFront);
        context.startService(intent);
    }

    public static void stop() {
        Context context = AppContextHolder.context;
        Intent intent = createIntent(context, actionStop);
        // Like pause, stop carries no extras.
        context.startService(intent);
    }
}
