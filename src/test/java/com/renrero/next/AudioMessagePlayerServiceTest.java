/*
 * Drives the audio-message service under Robolectric. start() creates the service and registers
 * one listener that turns each callback into a word in events and keeps a snapshot of the latest
 * track state in last. play() wraps a track in the play-command intent. Each test first tells
 * ShadowMediaPlayer what a source does, either a duration or a failure. It then sends the command
 * through onStartCommand and advances the main looper so the player's callbacks run, and finally
 * checks the event sequence and the final snapshot.
 */
package com.renrero.next;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.vk.im.ui.media.audiomsg.AudioMsgTrack;
import com.renrero.next.media.audio.AudioMessageListener;
import com.renrero.next.media.audio.AudioMessageServiceCommands;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * A voice message plays from the server's address until it ends; one that can't be read stops loading.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioMessagePlayerServiceTest {

    /**
     * Callbacks in arrival order; the tests read the last entry as the final state.
     */
    private final List<String> events = new ArrayList<>();
    private AudioMsgTrack last;

    private AudioMessagePlayerService start() {
        AudioMessagePlayerService service = Robolectric.buildService(AudioMessagePlayerService.class).create().get();
        service.addListener(new AudioMessageListener() {
            @Override
            public void onTrackStateChanged(AudioMsgTrack track) {
                // A snapshot, so later changes the service makes to the same track object can't
                // alter what the tests assert.
                last = track.copy();
                // Set after copy() so the snapshot's playing flag matches the track at callback
                // time.
                last.setPlaying(track.isPlaying());
                // Loading is checked first, so a track that is both loading and playing is
                // recorded as "loading".
                events.add((track.isLoading() ? "loading" : track.isPlaying() ? "playing" : "stopped"));
            }

            @Override
            public void onTrackChanged(AudioMsgTrack track) {
                // Null means no track is current; playsATrackToItsEnd expects "none" as the final
                // event once playback ends.
                events.add(track == null ? "none" : "track " + track.getVkId());
            }
        });
        return service;
    }

    private static Intent play(AudioMsgTrack track) {
        // The service reads the track and source from these extras when handling the play action.
        return new Intent(AudioMessageServiceCommands.actionPlay).putExtra("track", track).putExtra("source", "test");
    }

    @Test
    public void playsATrackToItsEnd() {
        // MediaInfo(1000, 0) gives a 1000 ms track with no preparation delay; it must be
        // registered before the command, when the service sets its data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1/audio1.ogg"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        AudioMessagePlayerService service = start();
        // Flags 0 and start id 1, as for a first plain start.
        service.onStartCommand(play(new AudioMsgTrack(0, 7, 1, "", "http://127.0.0.1/audio1.ogg", 1)), 0, 1);
        // 500 ms into a 1000 ms track, so the track is prepared and playing but not finished.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertTrue(events.contains("track 7"));
        assertTrue(events.contains("playing"));
        // Total time reaches 2000 ms, past the 1000 ms end, so completion fires and the track is
        // cleared.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
        assertEquals("none", events.get(events.size() - 1));
        // A finished track reports exactly full progress.
        assertEquals(1f, last.getPlayProgress(), 0f);
    }

    @Test
    public void aTrackThatCantBeReadStopsLoading() {
        AudioMessagePlayerService service = start();
        // Setting this source makes the player throw IOException, so the track never gets past
        // loading.
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://127.0.0.1/missing.ogg"), new java.io.IOException("missing"));
        service.onStartCommand(play(new AudioMsgTrack(0, 8, 1, "", "http://127.0.0.1/missing.ogg", 1)), 0, 1);
        // idle() runs pending tasks without advancing the clock, which is enough because the
        // failure comes while setting the source.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("stopped", events.get(events.size() - 1));
        assertFalse(last.isPlaying());
    }
}
