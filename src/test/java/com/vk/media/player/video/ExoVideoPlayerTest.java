/*
 * Plays a temporary file through ExoVideoPlayer and checks its states, its duration, and starting,
 * seeking and pausing. Every call is followed by idlePlayerThread, which runs the pending tasks of
 * PlayerRegistry's handler thread and then those of the main looper, so work posted either way has
 * run before state is read. ShadowMediaPlayer gets a media info provider that gives every data
 * source the same length.
 */
package com.vk.media.player.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.exoplayer2.Player;
import com.vk.media.player.BasePlayer;
import com.vk.media.player.PlayerEvents;
import com.vk.media.player.PlayerRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExoVideoPlayerTest {
    /**
     * Duration in milliseconds that the provider reports for every source; getDuration is compared
     * against it.
     */
    private static final int LENGTH_MS = 60_000;

    /**
     * Order matters: the player thread runs first, so whatever it posts to the main looper runs in
     * the second call.
     */
    private static void idlePlayerThread() {
        shadowOf(PlayerRegistry.getInstance().getHandlerThread().getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playsAVideoFileAndSeeksThroughThePlayersThread() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(LENGTH_MS, 0));
        File file = File.createTempFile("video", ".mp4");
        Files.write(file.toPath(), new byte[1024]);
        BasePlayer.VideoInfo info = new BasePlayer.VideoInfo();
        info.ownerId = 1;
        info.videoId = 2;
        ExoVideoPlayer player = new ExoVideoPlayer(RuntimeEnvironment.getApplication(), info);
        // Playback states in order, with errors stored as the negated error code so both share one
        // list.
        List<Integer> states = new ArrayList<>();
        player.addListener(new PlayerEvents.Listener() {
            @Override
            public void onPlayerStateChanged(BasePlayer p, boolean playWhenReady, int playbackState) {
                states.add(playbackState);
            }

            @Override
            public void onRenderedFirstFrame(BasePlayer p) {
            }

            @Override
            public void onVideoSizeChanged(BasePlayer p, int width, int height) {
            }

            @Override
            public void onError(BasePlayer p, int what) {
                states.add(-what);
            }
        });

        player.setDataSource(file.toURI().toString(), 0, false, false, true, 0);
        idlePlayerThread();
        // The list is the failure message, so a failure shows every state and error code seen.
        assertTrue(states.toString(), states.contains(Player.STATE_READY));
        assertEquals(LENGTH_MS, player.getDuration());

        player.start();
        idlePlayerThread();
        assertTrue(player.isPlaying());

        player.seekTo(5_000);
        idlePlayerThread();
        // At least 5000 and not equal, since playback may have moved on while the loopers were
        // idled.
        assertTrue(player.getCurrentPosition() >= 5_000);

        player.pause();
        idlePlayerThread();
        assertTrue(!player.isPlaying());
    }
}
