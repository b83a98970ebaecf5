/*
 * Registers the audio controller with a fake player that only records calls in fields. It
 * broadcasts a headset unplug and checks that the player was paused and flagged paused, then
 * requests audio focus and checks that the volume is back at 1 and playback has resumed.
 */
package com.vk.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class VideoAudioControllerTest {

    /**
     * Starts playing at full volume, so the unplug has playback to stop.
     */
    static final class Player implements VideoAudioController.PlayerControl {
        boolean playing = true;
        boolean pausedFlag;
        float volume = 1f;

        @Override public void play() { playing = true; }
        @Override public void pause() { playing = false; }
        @Override public void setVolume2(float value) { volume = value; }
        @Override public boolean isPlaying() { return playing; }
        @Override public void setPaused(boolean value) { pausedFlag = value; }
    }

    @Test
    public void unpluggingHeadsetPausesAndRegainedFocusPlaysAgain() {
        Context context = RuntimeEnvironment.getApplication();
        Player player = new Player();
        VideoAudioController controller = new VideoAudioController(context, player);
        controller.register();

        // Advances the main looper two seconds after registering, so anything the controller
        // scheduled has run before the broadcast.
        ShadowLooper.idleMainLooper(2000, java.util.concurrent.TimeUnit.MILLISECONDS);
        // In ACTION_HEADSET_PLUG, a "state" extra of 0 means the headset was unplugged.
        context.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        ShadowLooper.idleMainLooper();
        assertTrue(player.pausedFlag);
        assertFalse(player.playing);

        // Not playing now, so the gained focus brings the volume back and plays.
        controller.requestFocus();
        ShadowLooper.idleMainLooper();
        assertEquals(1f, player.volume, 0f);
        assertTrue(player.playing);
        // Undoes register() so the controller stops listening once the test ends.
        controller.unregister();
    }
}
