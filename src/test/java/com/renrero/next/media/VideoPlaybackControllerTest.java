/*
 * Plays a local file through the controller that AutoPlayInstanceHolder hands out. Robolectric's
 * media player shadow reports a 120-second clip. The test checks that a seek position is saved on
 * release and that a new controller for the same video resumes from it. Before each test, RxJava's
 * io scheduler is replaced by the trampoline so loads run on the calling thread; after each test
 * it is reset. idle drains the player thread's looper and the main looper in turn, so work passing
 * between them can finish.
 */
package com.renrero.next.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.vk.dto.common.VideoFile;
import com.vk.media.player.BasePlayer;
import com.vk.media.player.PlayerRegistry;
import com.vk.video.progress.WatchProgressStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class VideoPlaybackControllerTest {

    @Before
    public void runLoadsInPlace() {
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        // Every data source reports a duration of 120000 ms, matching the video's 120 seconds, and
        // a preparation delay of 0.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(120_000, 0));
    }

    @After
    public void reset() {
        RxJavaPlugins.reset();
    }

    private static void idle() {
        // Three rounds cover work that passes between the player thread and the main thread a few
        // times.
        for (int i = 0; i < 3; i++) {
            shadowOf(PlayerRegistry.getInstance().getHandlerThread().getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void loadsTheVideoFileAndResumesWhereTheViewerLeftIt() throws Exception {
        File file = File.createTempFile("video", ".mp4");
        // The file holds 1024 zero bytes; the duration the player reports comes from the media
        // info provider set above.
        Files.write(file.toPath(), new byte[1024]);
        VideoFile video = new VideoFile();
        video.ownerId = 1;
        video.videoId = 2;
        video.duration = 120;
        video.url360 = file.toURI().toString();

        VideoPlaybackController playback = AutoPlayInstanceHolder.obtain(video);
        playback.requestLoad(false);
        idle();
        BasePlayer player = playback.getMediaInfo();
        assertNotNull(player);
        assertTrue(playback.isReady2());
        assertEquals(120_000, player.getDuration());

        player.seekTo(5_000);
        idle();
        playback.release();
        assertNull(playback.getMediaInfo());
        // On release, the position of 5000 ms is stored under owner 1 and video 2.
        assertEquals(5_000, WatchProgressStore.getInstance().getPosition(1, 2));

        VideoPlaybackController again = new VideoPlaybackController(video);
        again.requestLoad(false);
        idle();
        // The check allows the new player to be at or past the saved 5000 ms.
        assertTrue(again.getMediaInfo().getCurrentPosition() >= 5_000);
        again.release();
    }
}
