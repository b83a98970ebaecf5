/*
 * Plays one voice message at a time through a single MediaPlayer, driven by intents to
 * onStartCommand, and reports to bound listeners. play builds a fresh player for a new track and
 * prepares it asynchronously. onPrepared starts it, and a main-thread runnable then pushes
 * progress every 100 ms while the track plays. onCompletion moves to the next playlist entry or
 * stops. The shared state is the player, the current track and the playlist; release runs before
 * the player is replaced or dropped, so the progress tick ends and the old player is freed.
 */
package com.renrero.next;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.vk.im.ui.media.audiomsg.AudioMsgTrack;
import com.renrero.next.audio.utils.ServiceConnector;
import com.renrero.next.media.audio.AudioMessageListener;
import com.renrero.next.media.audio.AudioMessageServiceCommands;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Plays voice messages, one at a time, on the commands of AudioMessageServiceCommands: a track,
 * then the next of the playlist it is in. Bound clients (AudioMessagePlayer) follow the track's
 * loading, playing and progress through their listeners.
 */
public class AudioMessagePlayerService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    /**
     * In milliseconds: the delay between two progress updates.
     */
    private static final long PROGRESS_INTERVAL = 100;

    /**
     * Copy-on-write, so a listener may be added or removed while a notify loop is iterating.
     */
    private final CopyOnWriteArraySet<AudioMessageListener> listeners = new CopyOnWriteArraySet<>();
    private final List<AudioMsgTrack> playlist = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reschedules itself only while the track plays and the duration is known; a pause, stop or
     * error ends the chain. For example, at 1500 ms of a 6000 ms track the progress is 0.25.
     */
    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            if (player != null && track != null && track.isPlaying() && player.getDuration() > 0) {
                // Clamped to 1 so a position reported past the duration does not push progress
                // over the end.
                track.setPlayProgress(Math.min(1f, player.getCurrentPosition() / (float) player.getDuration()));
                notifyState();
                handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };
    private MediaPlayer player;
    private AudioMsgTrack track;
    /**
     * Chooses the voice-call stream or the music stream. It is read only when a new player is
     * built, so setting it does not move a track that is already playing.
     */
    private boolean frontSpeaker;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceConnector.LocalBinder<>(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent gives a null action, which matches no command and does nothing.
        final String action = intent == null ? null : intent.getAction();
        if (AudioMessageServiceCommands.actionPlay.equals(action)) {
            play((AudioMsgTrack) intent.getParcelableExtra("track"));
        } else if (AudioMessageServiceCommands.actionPause.equals(action)) {
            pause();
        } else if (AudioMessageServiceCommands.actionStop.equals(action)) {
            stopPlayback();
        } else if (AudioMessageServiceCommands.actionSeek.equals(action)) {
            seek(intent.getFloatExtra("progress", 0f));
        } else if (AudioMessageServiceCommands.actionSetStream.equals(action)) {
            frontSpeaker = intent.getBooleanExtra("front_speaker", false);
        } else if (AudioMessageServiceCommands.actionSetPlaylist.equals(action)) {
            // Setting the playlist replaces it, while adding appends, so duplicate tracks are
            // kept.
            playlist.clear();
            addTracks(intent);
        } else if (AudioMessageServiceCommands.actionAddTracks.equals(action)) {
            addTracks(intent);
        }
        // Not sticky: if the process is killed, the system does not recreate the service to resume
        // playback.
        return START_NOT_STICKY;
    }

    private void addTracks(Intent intent) {
        final ArrayList<AudioMsgTrack> tracks = intent.getParcelableArrayListExtra("tracks");
        if (tracks != null) playlist.addAll(tracks);
    }

    public void addListener(AudioMessageListener listener) {
        listeners.add(listener);
    }

    public void removeListener(AudioMessageListener listener) {
        listeners.remove(listener);
    }

    /**
     * The same track resumes where it was paused; another one starts from its beginning, from its
     * file on the device when that is there, else from the server.
     */
    private void play(AudioMsgTrack next) {
        if (next == null) return;
        // Resumes only when a player exists, the track equals the current one and preparation has
        // finished. A track that is still loading falls through and is loaded again from the
        // start.
        if (player != null && next.equals(track) && !track.isLoading()) {
            player.start();
            track.setPlaying(true);
            notifyState();
            handler.post(progressTick);
            return;
        }
        // Frees the old player and stops the tick before the track and player are replaced.
        release();
        // onCompletion finds this object in the playlist with indexOf, so advancing to the next
        // track depends on equals matching what copy returns.
        track = next.copy();
        track.setLoading(true);
        track.setPlaying(false);
        track.setPlayProgress(0f);
        final String local = track.getLocalFileUri();
        // The local file is used only when its path is non-empty and the file exists; otherwise
        // playback streams from the remote URI.
        final String source = !TextUtils.isEmpty(local) && new File(local).exists() ? local : track.getRemoteFileUri();
        player = new MediaPlayer();
        player.setAudioStreamType(frontSpeaker ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        // Listeners learn of the new track before preparation starts, while it is still marked
        // loading with zero progress.
        for (AudioMessageListener l : listeners) l.onTrackChanged(track);
        try {
            player.setDataSource(source);
            player.prepareAsync();
        } catch (Exception e) {
            // A failure to set the source or to prepare takes the same path as a player error: the
            // player is released and the loading mark is cleared.
            onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    private void pause() {
        if (player == null || track == null || !track.isPlaying()) return;
        player.pause();
        track.setPlaying(false);
        notifyState();
    }

    private void seek(float progress) {
        if (player == null || track == null || track.isLoading()) return;
        // progress is a fraction of the duration, so 0.5 of a 6000 ms track seeks to 3000 ms.
        // Seeking is ignored while the track loads.
        player.seekTo((int) (player.getDuration() * progress));
        track.setPlayProgress(progress);
        notifyState();
    }

    private void stopPlayback() {
        release();
        if (track != null) {
            track.setPlaying(false);
            track.setLoading(false);
            notifyState();
            // Listeners first get the final stopped state, then a null track to say nothing is
            // current.
            track = null;
            for (AudioMessageListener l : listeners) l.onTrackChanged(null);
        }
    }

    private void release() {
        handler.removeCallbacks(progressTick);
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void notifyState() {
        for (AudioMessageListener l : listeners) l.onTrackStateChanged(track);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Preparation is done, so the track turns from loading to playing and the progress tick
        // starts.
        track.setLoading(false);
        track.setPlaying(true);
        mp.start();
        notifyState();
        handler.post(progressTick);
    }

    /**
     * A finished track is followed by the one after it in the playlist.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        final AudioMsgTrack done = track;
        done.setPlaying(false);
        done.setPlayProgress(1f);
        notifyState();
        // If the track is not in the playlist, or is its last entry, playback stops and listeners
        // get a null track.
        final int index = playlist.indexOf(done);
        if (index >= 0 && index + 1 < playlist.size()) {
            play(playlist.get(index + 1));
        } else {
            stopPlayback();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        release();
        if (track != null) {
            track.setLoading(false);
            track.setPlaying(false);
            notifyState();
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public void onDestroy() {
        // Releases the player so it neither keeps playing nor holds resources after the service is
        // gone.
        release();
        super.onDestroy();
    }
}
