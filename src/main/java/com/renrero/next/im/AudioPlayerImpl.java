/*
 * Drives the app's music player service for the IM screens. acquire starts and binds the service,
 * and release unbinds it. Until the service is bound, controller() returns null, so play only
 * records a pending request, which Events.onConnected runs later. The playlist and the chosen
 * start index are kept here; tracks are matched to the player's current track by id and owner, and
 * every service event is passed on to the listeners.
 */
package com.renrero.next.im;

import com.vk.core.util.AppContextHolder;
import com.vk.im.engine.models.attaches.AttachAudio;
import com.vk.im.ui.media.audio.AudioPlayer;
import com.vk.im.ui.media.audio.AudioPlayerListener;
import com.vk.im.ui.media.audio.AudioTrack;
import com.renrero.next.audio.MusicTrack;
import com.renrero.next.audio.player.PlayerController;
import com.renrero.next.audio.player.PlayerInfo;
import com.renrero.next.audio.player.PlayerServiceConnection;
import com.renrero.next.audio.player.PlayerServiceListener;
import com.renrero.next.audio.player.PlayerState;
import com.renrero.next.audio.player.PlayerTrack;

import java.util.ArrayList;
import java.util.List;

/**
 * The IM screens' player of audio attachments: the app's music player, whose service is started
 * and bound while a screen holds it.
 */
public final class AudioPlayerImpl implements AudioPlayer {
    private PlayerServiceConnection connection;
    private final List<AudioPlayerListener> listeners = new ArrayList<>();
    private List<AudioTrack> playlist = new ArrayList<>();
    /**
     * The index in the playlist to begin from; 0 when the start track is not found.
     */
    private int start;
    /** Set by setPlaylist: the next play starts from the start track, unless the player is on it. */
    private boolean startChosen;
    /** A play asked for before the service is bound; it runs once it is. */
    private boolean playWhenConnected;

    @Override
    public void acquire() {
        // Repeated acquire calls reuse the existing connection instead of starting a second one.
        if (connection == null) {
            connection = new PlayerServiceConnection(new Events());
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

    @Override
    public void addListener(AudioPlayerListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(AudioPlayerListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void setPlaylist(List<AudioTrack> tracks, AudioTrack startTrack) {
        playlist = new ArrayList<>(tracks);
        // indexOf returns -1 for a start track that is not in the list, and that is clamped to 0.
        // With tracks A, B, C and start track D, playback begins at A.
        start = Math.max(0, indexOf(startTrack.getAudio()));
        startChosen = true;
    }

    /** Goes on with the playlist's track the player is on, unless setPlaylist chose another; else plays the playlist from its start track. */
    @Override
    public void play() {
        final PlayerController controller = controller();
        if (controller == null) {
            playWhenConnected = true;
            return;
        }
        final AudioTrack current = getCurrentTrack();
        // play resumes rather than restarts when the player is on a playlist track and either no
        // new start was chosen or the chosen start is that same track. With the player on B,
        // setPlaylist(A, B, C; B) gives start 1, which matches, so B resumes; choosing A instead
        // replays the list from index 0.
        if (current != null && (!startChosen || indexOf(current.getAudio()) == start)) {
            controller.play();
        } else if (!playlist.isEmpty()) {
            final List<MusicTrack> tracks = new ArrayList<>();
            for (AudioTrack track : playlist) {
                tracks.add(toMusicTrack(track.getAudio()));
            }
            // The whole playlist is handed over as music tracks with the start index, replacing
            // what the player was playing; an empty playlist does nothing.
            controller.playTracks(tracks, start, null, false);
        }
        // The flag is cleared after each attempt, so the next play resumes. A play that was put
        // off until connection returns before this line, so the choice is kept for when it runs.
        startChosen = false;
    }

    @Override
    public void pause() {
        // Pause and stop cancel a pending play, so a later connection does not start playback.
        playWhenConnected = false;
        final PlayerController controller = controller();
        if (controller != null) {
            controller.pause();
        }
    }

    @Override
    public void play(List<AudioTrack> tracks, AudioTrack startTrack) {
        // acquire runs first so the service begins binding; if it is not bound yet, play waits for
        // the connection.
        acquire();
        setPlaylist(tracks, startTrack);
        play();
    }

    @Override
    public void stop() {
        playWhenConnected = false;
        final PlayerController controller = controller();
        if (controller != null) {
            controller.stop();
        }
    }

    @Override
    public void seek(float progress) {
        final PlayerController controller = controller();
        final PlayerTrack current = controller != null ? controller.getCurrentTrack() : null;
        if (current != null) {
            // progress is a fraction of the track, and the duration is multiplied by 1000 for
            // seekTo. Progress 0.5 on a track of duration 200 gives seekTo(100000).
            controller.seekTo((int) (progress * current.duration * 1000));
        }
    }

    @Override
    public AudioTrack getCurrentTrack() {
        final PlayerController controller = controller();
        final PlayerTrack current = controller != null ? controller.getCurrentTrack() : null;
        if (current == null) {
            return null;
        }
        // Returns null when the player's track is not in this playlist, which makes play hand over
        // the playlist again instead of resuming.
        for (AudioTrack track : playlist) {
            if (track.getAudio().getId() == current.id && track.getAudio().getOwnerId() == current.ownerId) {
                // A new AudioTrack is built that carries the controller's current playing flag.
                return new AudioTrack(track.getAudio(), controller.isPlaying());
            }
        }
        return null;
    }

    private PlayerController controller() {
        return connection != null ? connection.getController() : null;
    }

    private int indexOf(AttachAudio audio) {
        for (int i = 0; i < playlist.size(); i++) {
            if (playlist.get(i).getAudio().getId() == audio.getId() && playlist.get(i).getAudio().getOwnerId() == audio.getOwnerId()) {
                return i;
            }
        }
        return -1;
    }

    private static MusicTrack toMusicTrack(AttachAudio audio) {
        final MusicTrack track = new MusicTrack();
        track.id = audio.getId();
        track.ownerId = audio.getOwnerId();
        track.title = audio.getTitle();
        track.artist = audio.getArtist();
        track.subtitle = audio.getSubtitle();
        track.duration = audio.getDurationInSeconds();
        track.url = audio.getUrl();
        return track;
    }

    private void notifyListeners() {
        for (AudioPlayerListener listener : new ArrayList<>(listeners)) {
            listener.onStateChanged(this);
        }
    }

    /** The music player's events, told on to the listeners. */
    private final class Events implements PlayerServiceListener {
        @Override
        public void onConnected() {
            // The flag is cleared before play runs, so the pending request runs once.
            if (playWhenConnected) {
                playWhenConnected = false;
                play();
            }
            // Listeners hear of the connection whether or not a play was pending.
            notifyListeners();
        }

        @Override
        public void onPlayerStateChanged(PlayerState state, PlayerInfo info) {
            notifyListeners();
        }

        @Override
        public void onTrackChanged(PlayerInfo info) {
            notifyListeners();
        }
    }
}
