/*
 * Turns playback and subscription-popup callbacks into analytics events: most methods create a
 * named Analytics event, add parameters, send it, then write a debug log line under the
 * "MusicStats" tag. No instance state is kept, so calls are independent and may come in any order.
 * trackAudioPlay builds the richest event, adding fixed fields first and then optional ones chosen
 * by loop mode, referrer type and nullable previous ids. Every popup method reports to the shared
 * "music_subscription" event, told apart by its "popup" and "event" values.
 */
package com.vk.music.playback;

import android.support.annotation.NonNull;

import com.renrero.next.audio.player.MediaPlayerHelperI;
import com.renrero.next.audio.player.PlayerRefer;
import com.renrero.next.data.Analytics;
import com.renrero.next.utils.L;

import java.util.UUID;

public final class AnalyticsStatsTracker implements StatsTracker {

    /**
     * Passed as the second argument of every L.d call here, so these log lines can be filtered
     * together.
     */
    private static final String TAG = "[STATS_TRACKER]";

    @Override
    public final void trackAudioPlay(@NonNull PlaybackTracker.AudioPlayedParams params) {
        // The uuid value is the int hashCode of a fresh random UUID, not the UUID text, so it
        // varies per call but can repeat across calls.
        Analytics.AudioPlayEvent event = Analytics.createEvent("audio_play")
                .addParam("audio_id", params.getAudioId())
                .addParam("uuid", UUID.randomUUID().hashCode())
                .addParam("duration", params.getDurationSec())
                .addParam("shuffle", String.valueOf(params.isShuffled()))
                .addParam("prev_audio_id", params.getPrevAudioId())
                .addParam("prev_playlist_id", params.getPrevPlaylistId())
                .addParam("reason", params.getReason())
                .addParam("start_time", params.getStartTimeSec());

        // Only LIST and TRACK add a "repeat" value ("all" or "one"); any other loop mode sends the
        // event with no "repeat" parameter at all.
        switch (params.getLoopMode()) {
            case LIST:
                event.addParam("repeat", "all");
                break;
            case TRACK:
                event.addParam("repeat", "one");
                break;
        }

        event.addParam("state", params.getState());

        // A null referrer omits "source", "playlist_id" and "expanded". Only a PlayerRefer can
        // supply the last two, and each is added only when present.
        if(params.getRefer()!=null) {
            event.addParam("source", params.getRefer().getRef());
            if(params.getRefer() instanceof PlayerRefer) {
                PlayerRefer refer = (PlayerRefer) params.getRefer();

                if (refer.hasPlaylistId()) {
                    event.addParam("playlist_id", refer.getPlaylistId());
                }

                if(refer.getExpanded()!=null) {
                    event.addParam("expanded", refer.getExpanded());
                }
            }
        }

        if (params.getPrevAudioId() != null) {
            event.addParam("prev_audio_id", params.getPrevAudioId());
        }

        if (params.getPrevPlaylistId() != null) {
            event.addParam("prev_playlist_id", params.getPrevPlaylistId());
        }

        event.send();

        L.d("MusicStats", TAG, "Sending", "audio_play", params.toString());
    }

    @Override
    public final void trackPlayerState(@NonNull PlaybackTracker.PlayerStateChangedParams params) {
        // The event reports the transition as the current state, the previous state and a duration
        // in seconds, all taken from the params object.
        Analytics.createEvent("audio_player")
                .addParam("state", params.getCurrentState())
                .addParam("prev_state", params.getPrevState())
                .addParam("duration", params.getDurationSec())
                .send();

        L.d("MusicStats", TAG, "Sending", "audio_player", params.toString());
    }

    @Override
    public final void showAdsPopup(@NonNull MediaPlayerHelperI.PlayerCallback source) {
        Analytics.createEvent("music_subscription")
                .addParam("popup", "ads")
                .addParam("event", "show")
                .send();

        L.d("MusicStats", TAG, "music_subscription", "popup=ads event=show");
    }

    @Override
    public final void showAllPopup(@NonNull String source) {
        Analytics.createEvent("music_subscription")
                .addParam("popup", "all")
                .addParam("event", "show")
                .send();

        L.d("MusicStats", TAG, "music_subscription", "popup=all event=show");
    }

    @Override
    public final void showExclusivePopup(@NonNull String source, boolean isExpanded) {
        // The popup value stays "exclusive" while the event value follows isExpanded, so one popup
        // yields either "show" or "more".
        Analytics.createEvent("music_subscription")
                .addParam("popup", "exclusive")
                .addParam("event", isExpanded?"more":"show")
                .send();

        L.d("MusicStats", TAG, "music_subscription", "popup=exclusive event=show");
    }

    @Override
    public final void showBackgroundPopup(boolean isExpanded) {
        Analytics.createEvent("music_subscription")
                .addParam("popup", "background")
                .addParam("event", isExpanded?"more":"show")
                .send();

        L.d("MusicStats", TAG, "music_subscription", "popup=background event=show");
    }

    @Override
    public final void showDownloadPopup(@NonNull MediaPlayerHelperI.PlayerCallback source) {
        Analytics.createEvent("music_subscription")
                .addParam("popup", "download")
                .addParam("event", "show")
                .send();

        L.d("MusicStats", TAG, "music_subscription", "popup=download event=show");
    }

    @Override
    public final void showTryPopup(@NonNull String source) {
        // A source of "Purchase_setting" sends and logs nothing. Any other source sends popup
        // "all" with event "try", the same popup value that showAllPopup uses.
        if(!"Purchase_setting".equals(source)) {
            Analytics.createEvent("music_subscription")
                    .addParam("popup", "all")
                    .addParam("event", "try")
                    .send();

            L.d("MusicStats", TAG, "music_subscription", "popup=try event=more");
        }
    }

    @Override
    public final void skipPopup(boolean wasShownOnExpandedUI) {
        // Not tracked.
    }

    @Override
    public final void trackPlaylistStart(@NonNull String source) {
        // The caller's source string is sent unchanged as the "type" value.
        Analytics.createEvent("playlist_start")
                .addParam("type", source)
                .send();

        L.d("MusicStats", TAG, "Sending", "playlist_start", "type=", source);
    }

}
