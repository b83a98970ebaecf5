/*
 * Runs the process-wide audio player under Robolectric, with every media source faked to last
 * LENGTH_MS. Advancing the main looper's clock past that length finishes the current track. Tests
 * start queues through AudioFacade and check state, current track and queue after each step. They
 * cover play to the end, loop modes, play-next and removal, media buttons, the playback service,
 * and a track with no address. setUp must reset the loop mode, since the player outlives each
 * test.
 */
package com.renrero.next.audio.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.vk.core.network.Network;
import com.vk.core.util.AppContextHolder;
import com.renrero.next.audio.AudioFacade;
import com.renrero.next.audio.MusicTrack;
import com.renrero.next.audio.player.exo.AudioDataSourceFactory;
import com.renrero.next.audio.player.exo.UserAgentDataSourceFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayerControllerTest {
    /**
     * Three minutes, the length every fake media source reports and the duration the player must
     * show.
     */
    private static final int LENGTH_MS = 180_000;

    @Before
    public void setUp() {
        // Each media source is prepared with this duration and a preparation delay of 0.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(LENGTH_MS, 0));
        // The player lives as long as the process, so each test starts it from the default loop mode.
        AudioFacade.getPlayer().setLoopMode(LoopMode.NONE);
    }

    private static MusicTrack track(int id) {
        MusicTrack t = new MusicTrack();
        t.ownerId = 1;
        t.id = id;
        t.title = "t" + id;
        t.url = "http://127.0.0.1:1/audio1_" + id + ".mp3";
        return t;
    }

    /**
     * Records the track of each change event as the player runs, so a test can count how many
     * tracks were started.
     */
    private static List<PlayerTrack> playedThrough(PlayerController player) {
        List<PlayerTrack> played = new ArrayList<>();
        player.addListener(new PlayerEventListener.PlayerEventAdapter() {
            @Override
            public void onTrackChanged(PlayerInfo info) {
                played.add(info.getTrack());
            }
        });
        return played;
    }

    private static void playToEnd() {
        // Moves the main looper's clock one second past a track's length, so the playing track
        // reaches its end and the player acts on it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LENGTH_MS + 1000));
    }

    @Test
    public void queuePlaysOnAndStopsAfterTheLastTrack() {
        PlayerController player = AudioFacade.getPlayer();
        List<PlayerTrack> played = playedThrough(player);
        AudioFacade.playTracks(Arrays.asList(track(1), track(2)), 0, PlayerRefer.MY_MUSIC, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PlayerState.PLAYING, AudioFacade.getPlayerState());
        assertEquals(LENGTH_MS, AudioFacade.getInfo().getDuration());

        playToEnd();
        assertEquals(2, AudioFacade.getCurrentTrack().id);
        playToEnd();
        assertEquals(PlayerState.STOPPED, AudioFacade.getPlayerState());
        // Two changes, one per track; stopping after the last adds none.
        assertEquals(2, played.size());
    }

    @Test
    public void aTrackWithAdsPlaysWhenTheAdEngineHasNone() {
        MusicTrack withAds = track(5);
        // Ad parameters on the track do not hold it back: with no ad to show, the track plays at
        // once for its full length.
        withAds.adParams = new Bundle();
        withAds.adParams.putString("puid1", "rock");
        AudioFacade.playTracks(Arrays.asList(withAds), 0, PlayerRefer.MY_MUSIC, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PlayerState.PLAYING, AudioFacade.getPlayerState());
        assertEquals(LENGTH_MS, AudioFacade.getInfo().getDuration());

        playToEnd();
        assertEquals(PlayerState.STOPPED, AudioFacade.getPlayerState());
    }

    @Test
    public void listLoopWrapsAndTrackLoopRepeats() {
        PlayerController player = AudioFacade.getPlayer();
        player.setLoopMode(LoopMode.LIST);
        // Starting at index 1, the last track, the end of the list wraps back to track 1 under
        // LIST mode.
        AudioFacade.playTracks(Arrays.asList(track(1), track(2)), 1, PlayerRefer.MY_MUSIC, false);
        playToEnd();
        assertEquals(1, AudioFacade.getCurrentTrack().id);

        // TRACK mode plays track 1 again at its end instead of moving on, and the player stays
        // PLAYING.
        player.setLoopMode(LoopMode.TRACK);
        playToEnd();
        assertEquals(1, AudioFacade.getCurrentTrack().id);
        assertEquals(PlayerState.PLAYING, AudioFacade.getPlayerState());
    }

    @Test
    public void playNextAndRemovingTheCurrentTrack() {
        AudioFacade.playTracks(Arrays.asList(track(1), track(2)), 0, PlayerRefer.MY_MUSIC, false);
        // Play-next inserts after the current track, at index 1, ahead of track 2.
        AudioFacade.addToPlayNext(AppContextHolder.context, Arrays.asList(track(3)));
        assertEquals(3, AudioFacade.getPlayerTracks().get(1).id);

        // Removing the playing track moves on to the next one, track 3, without stopping.
        AudioFacade.removeTracks(new Long[]{AudioFacade.getCurrentTrack().getUniqueId()});
        assertEquals(3, AudioFacade.getCurrentTrack().id);
        assertEquals(PlayerState.PLAYING, AudioFacade.getPlayerState());

        List<PlayerTrack> queue = AudioFacade.getPlayerTracks();
        // Once every remaining track is gone there is no current track and the player stops.
        AudioFacade.removeTracks(new Long[]{queue.get(0).getUniqueId(), queue.get(1).getUniqueId()});
        assertNull(AudioFacade.getCurrentTrack());
        assertEquals(PlayerState.STOPPED, AudioFacade.getPlayerState());
    }

    @Test
    public void mediaButtonsDriveThePlayer() {
        AudioFacade.playTracks(Arrays.asList(track(1), track(2)), 0, PlayerRefer.MY_MUSIC, false);
        shadowOf(Looper.getMainLooper()).idle();
        MediaButtonEventReceiver receiver = new MediaButtonEventReceiver();

        // Play/pause toggles the playing track to PAUSED.
        receiver.onReceive(AppContextHolder.context, button(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        assertEquals(PlayerState.PAUSED, AudioFacade.getPlayerState());

        receiver.onReceive(AppContextHolder.context, button(KeyEvent.KEYCODE_HEADSETHOOK));
        assertEquals(PlayerState.PLAYING, AudioFacade.getPlayerState());
        // A second hook press right after the first moves on to track 2.
        receiver.onReceive(AppContextHolder.context, button(KeyEvent.KEYCODE_HEADSETHOOK));
        assertEquals(2, AudioFacade.getCurrentTrack().id);
    }

    @Test
    public void playingStartsTheServiceWhichStopsWithThePlayer() {
        AudioFacade.playTracks(Arrays.asList(track(1)), 0, PlayerRefer.MY_MUSIC, false);
        // Starting playback starts PlayerService, and the intent it was started with is reused to
        // create the service.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PlayerService.class.getName(), started.getComponent().getClassName());

        // Flags 0 and start id 1. The service keeps running while the player plays and stops
        // itself once the player is stopped.
        PlayerService service = Robolectric.buildService(PlayerService.class, started).create().startCommand(0, 1).get();
        assertFalse(shadowOf(service).isStoppedBySelf());
        AudioFacade.getPlayer().stop();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void aTrackWithNoAddressFailsToOpenWithTheResolversError() throws Exception {
        MusicTrack noAddress = track(7);
        noAddress.url = null;
        AudioFacade.playTracks(Arrays.asList(noAddress), 0, PlayerRefer.MY_MUSIC, false);
        UserAgentDataSourceFactory http = new UserAgentDataSourceFactory(Network.getClient(), Network.getInstance().getUserAgent().getValue(), null);
        try {
            new AudioDataSourceFactory(AppContextHolder.context, null, http).createDataSource()
                    .open(new DataSpec(Uri.parse("audio://track?mid=" + noAddress.getFullId()), 0, C.LENGTH_UNSET, null));
            fail();
        } catch (IOException e) {
            assertEquals("no address for track 1_7", e.getCause().getMessage());
        }
    }

    private static Intent button(int keyCode) {
        // Only a key-down event is sent, which is all these presses need.
        return new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }
}
