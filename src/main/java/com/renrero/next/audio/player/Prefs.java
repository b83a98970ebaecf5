package com.renrero.next.audio.player;

import android.content.Context;
import android.content.SharedPreferences;

import com.vk.core.util.AppContextHolder;

/**
 * What the playback statistics remember between tracks and runs, in the "music_stats" preferences: the track and
 * playlist played before, the player's last state and when it changed, and the day of the last background report.
 */
public final class Prefs {
    private static Prefs instance;

    private final SharedPreferences prefs;

    private Prefs(Context context) {
        prefs = context.getSharedPreferences("music_stats", Context.MODE_PRIVATE);
    }

    public static synchronized Prefs getInstance() {
        if (instance == null) instance = new Prefs(AppContextHolder.context);
        return instance;
    }

    public long getLastBackgroundReportMs() {
        return prefs.getLong("last_background_report", 0);
    }

    public void setLastBackgroundReportMs(long time) {
        prefs.edit().putLong("last_background_report", time).apply();
    }

    /** The playlist the track before came from; empty when none. */
    public String getPrevPlaylistId() {
        return prefs.getString("prev_playlist_id", "");
    }

    /** The content the track before was played from; empty when none. */
    public String getPrevAudioId() {
        return prefs.getString("prev_audio_id", "");
    }

    public void setPrevAudioId(String id) {
        prefs.edit().putString("prev_audio_id", id).apply();
    }

    public void setLastAudioId(String id) {
        prefs.edit().putString("last_audio_id", id).apply();
    }

    public String getLastState() {
        return prefs.getString("last_state", "none");
    }

    public void setLastState(String state) {
        prefs.edit().putString("last_state", state).apply();
    }

    public long getLastStateChangeMs() {
        return prefs.getLong("last_state_change", 0);
    }

    public void setLastStateChangeMs(long time) {
        prefs.edit().putLong("last_state_change", time).apply();
    }
}
