package com.renrero.next.audio;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.vk.core.util.AppContextHolder;
import com.renrero.next.audio.player.PlayerController;
import com.renrero.next.audio.player.PlayerEventListener;
import com.renrero.next.audio.player.PlayerInfo;
import com.renrero.next.audio.player.PlayerRefer;
import com.renrero.next.audio.player.PlayerState;
import com.renrero.next.audio.player.PlayerTrack;
import com.renrero.next.audio.player.SavedTrack;
import com.renrero.next.audio.player.SavedTracks;
import com.renrero.next.R;
import com.vk.core.util.ToastUtils;
import com.renrero.next.auth.AuthManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The app's one way to the music player: the screens play, pause and queue tracks and follow the player through
 * these calls. The player is made on first use, in the application's context.
 */
public final class AudioFacade {
    private static final String PREFS = "music_player";

    private static PlayerController player;

    private AudioFacade() {
    }

    /**
     * What a player of voice messages is kept under (AudioMessagePlayerRegistry): one per owner.
     */
    public static final class PlayerKey {
    }

    @NonNull
    public static synchronized PlayerController getPlayer() {
        if (player == null) {
            player = new PlayerController(AppContextHolder.context);
        }
        return player;
    }

    /**
     * With notify set, the listener hears at once that the player is there and where it stands.
     */
    public static void addPlayerListener(PlayerEventListener listener, boolean notify) {
        PlayerController controller = getPlayer();
        controller.addListener(listener);
        if (notify) {
            listener.onPlayerEvent(controller);
            listener.onPlayerStateChanged(controller.getState(), controller.getPlayerInfo());
        }
    }

    public static void removePlayerListener(PlayerEventListener listener) {
        getPlayer().removeListener(listener);
    }

    @NonNull
    public static PlayerState getPlayerState() {
        return getPlayer().getState();
    }

    @NonNull
    public static PlayerInfo getInfo() {
        return getPlayer().getPlayerInfo();
    }

    @Nullable
    public static PlayerTrack getCurrentTrack() {
        return getPlayer().getCurrentTrack();
    }

    public static boolean isCurrentTrack(int ownerId, int trackId) {
        PlayerTrack track = getCurrentTrack();
        return track != null && track.ownerId == ownerId && track.id == trackId;
    }

    public static int getCurrentIndex() {
        return getPlayer().getCurrentIndex();
    }

    public static int getQueueSize() {
        return getPlayer().getQueue().size();
    }

    public static List<PlayerTrack> getPlayerTracks() {
        return getPlayer().getQueue();
    }

    @NonNull
    public static PlayerRefer getCurrentSource() {
        return getPlayer().getRefer();
    }

    public static void play(MusicTrack track, PlayerRefer refer, boolean shuffle) {
        playTracks(Collections.singletonList(track), 0, refer, shuffle);
    }

    /**
     * Plays the list from its first track.
     */
    public static void play(Context context, List<? extends MusicTrack> tracks) {
        playTracks(tracks, 0, PlayerRefer.DEFAULT, false);
    }

    public static void playTracks(List<? extends MusicTrack> tracks, int index, PlayerRefer refer, boolean shuffle) {
        getPlayer().playTracks(tracks, index, refer, shuffle);
    }

    public static void togglePlayPause() {
        getPlayer().togglePlayPause();
    }

    public static void pause() {
        getPlayer().pause();
    }

    public static void addTracks(Context context, List<? extends MusicTrack> tracks) {
        getPlayer().addTracks(tracks);
    }

    public static void addToPlayNext(Context context, List<? extends MusicTrack> tracks) {
        getPlayer().addToPlayNext(tracks);
    }

    /**
     * True while no track is loaded, so there is none to put a track after: the track menu offers "Play next" only
     * while this is false.
     */
    public static boolean canPlayNext() {
        return getCurrentTrack() == null;
    }

    public static void removeTracks(Long[] uniqueIds) {
        getPlayer().removeTracks(uniqueIds);
    }

    public static void onTrackDeleted(String fullId) {
        getPlayer().markDeleted(fullId);
    }

    /**
     * The file a track is cached in while it streams, by its full id.
     */
    public static File getCacheFile(String mid) {
        return new File(new File(AppContextHolder.context.getCacheDir(), "audio"), mid);
    }

    /**
     * Broadcasting the playing track to a page's status needs an account.
     */
    public static boolean isBroadcastAvailable() {
        return AuthManager.getCurrent().isAuthorized();
    }

    /**
     * The pages (the user's id, communities' negated ids) the playing track is broadcast to, as last chosen.
     */
    public static ArrayList<Integer> getBroadcastIds() {
        ArrayList<Integer> ids = new ArrayList<>();
        String saved = AppContextHolder.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("broadcast_ids", "");
        for (String id : TextUtils.split(saved, ",")) {
            ids.add(Integer.parseInt(id));
        }
        return ids;
    }

    public static void setBroadcastIds(List<Integer> ids) {
        getPrefsEditor().putString("broadcast_ids", TextUtils.join(",", ids)).apply();
    }

    public static SharedPreferences.Editor getPrefsEditor() {
        return AppContextHolder.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
    }

    /**
     * Keeps the tracks in the saved tracks; the user is told when notify is set.
     */
    public static void saveTracks(List<? extends MusicTrack> tracks, boolean notify) {
        SavedTracks.getInstance().save(tracks);
        if (notify) {
            ToastUtils.show(R.string.music_toast_track_saved);
        }
    }

    public static boolean isSaved(String fullId) {
        return SavedTracks.getInstance().contains(fullId);
    }

    public static void removeSaved(String[] fullIds) {
        SavedTracks.getInstance().remove(fullIds);
    }

    public static List<SavedTrack> getSavedTracks() {
        return SavedTracks.getInstance().getAll();
    }
}
