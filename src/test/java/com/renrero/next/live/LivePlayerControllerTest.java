/*
 * Drives LivePlayerController with a Host that installs a VideoTextureView as the activity's
 * content and records every URL and error the player reports. Each live video is a 1024-byte temp
 * file wrapped in a VideoFile whose live status is "started", and Robolectric's media player
 * reports a duration of -1 for any source. Loads run on the trampoline scheduler, and idle() pumps
 * both the player's handler thread and the main looper, so each bind or release has settled before
 * the asserts.
 */
package com.renrero.next.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.vk.dto.common.VideoFile;
import com.vk.media.player.PlayerRegistry;
import com.vk.media.player.video.VideoTextureView;
import com.renrero.next.api.models.VideoOwner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class LivePlayerControllerTest {

    /** The swipe screen's side of the player: its texture view and what the player tells it. */
    static final class Host implements LivePlayer.LivePlayerHost {
        /**
         * Kept so the asserts can check that the controller hands back this same view and later
         * detaches it.
         */
        final VideoTextureView view;
        final List<String> urls = new ArrayList<>();
        final List<String> errors = new ArrayList<>();

        Host(Activity activity) {
            view = new VideoTextureView(activity);
            FrameLayout root = new FrameLayout(activity);
            root.addView(view);
            activity.setContentView(root);
        }

        @Override public VideoTextureView getVideoView() { return view; }
        @Override public void onTitleChanged(String title) { }
        @Override public void onStatusChanged(String status, String description) { }
        @Override public void onError(String description) { errors.add(description); }
        /**
         * The URLs reported here are the owner and video ids joined by an underscore, so owner 7
         * with video 70 gives 7_70.
         */
        @Override public void onUrlChanged(String url) { urls.add(url); }
    }

    @Before
    public void runLoadsInPlace() {
        // The trampoline scheduler runs io work at once on the calling thread, so loads finish
        // inside the test; reset() in @After undoes it.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(-1, 0));
    }

    @After
    public void reset() {
        RxJavaPlugins.reset();
    }

    /**
     * Runs three passes, since work on one looper can post to the other; each pass runs what is
     * queued on both.
     */
    private static void idle() {
        for (int i = 0; i < 3; i++) {
            shadowOf(PlayerRegistry.getInstance().getHandlerThread().getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static VideoOwner live(int ownerId, int videoId) throws Exception {
        // A real file URI gives the shadow media player a source it can open.
        File file = File.createTempFile("live", ".mp4");
        Files.write(file.toPath(), new byte[1024]);
        VideoFile video = new VideoFile();
        video.ownerId = ownerId;
        video.videoId = videoId;
        video.title = "Live " + videoId;
        video.liveStatus = "started";
        video.url360 = file.toURI().toString();
        return new VideoOwner(video, ownerId, videoId, -1);
    }

    @Test
    public void playsTheBoundLiveIntoTheHostsViewAndReleasesItOnlyForItsOwner() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Host host = new Host(activity);
        LivePlayerController controller = new LivePlayerController(activity, host, false, true);
        VideoOwner owner = live(7, 70);

        controller.bindOwners(owner, null, null);
        idle();
        assertEquals(List.of("7_70"), host.urls);
        assertSame(host.view, controller.getTextureView());
        assertEquals(1f, controller.getVolume(), 0f);

        // Releasing for an id that is not bound changes nothing: the same view and full volume
        // remain.
        controller.releaseForOwner("8_80");
        assertSame(host.view, controller.getTextureView());
        assertEquals(1f, controller.getVolume(), 0f);

        // Releasing the bound owner detaches the view from its parent and drops the volume to 0.
        controller.releaseForOwner("7_70");
        idle();
        assertNull(host.view.getParent());
        assertEquals(0f, controller.getVolume(), 0f);
        // Neither the bind nor the release reported an error.
        assertEquals(List.of(), host.errors);
    }

    @Test
    public void theNextOwnerTakesThePlayerFromTheOneBefore() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Host host = new Host(activity);
        LivePlayerController controller = new LivePlayerController(activity, host, false, true);

        controller.bindOwners(live(7, 70), null, null);
        idle();
        // Binding a second owner without releasing the first reports the new URL after the old
        // one, with no error.
        controller.bindOwners(live(8, 80), null, null);
        idle();
        assertEquals(List.of("7_70", "8_80"), host.urls);
        assertEquals(List.of(), host.errors);
    }
}
