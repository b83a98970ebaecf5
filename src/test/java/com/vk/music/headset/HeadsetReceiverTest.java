/*
 * Each test builds a screen with Robolectric, sends a headset-plug broadcast with the audio
 * manager's output devices set to match, and idles the main looper so the receiver's work runs. An
 * offer is the latest showing dialog that has a play button. setUp resets static state on
 * ActivityTracker and HeadsetManager by reflection and gives every media source a three-minute
 * length. It also stops the player and signs in, so the result does not depend on the order the
 * tests run in.
 */
package com.vk.music.headset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Looper;

import com.renrero.next.ApiServerTest;
import com.renrero.next.FragmentWrapperActivity;
import com.renrero.next.R;
import com.renrero.next.audio.AudioFacade;
import com.renrero.next.audio.player.PlayerState;
import com.renrero.next.fragments.video.VideosFragment;
import com.renrero.next.live.LivePlayerActivity;
import com.vk.navigation.NavigationBuilder;
import com.vk.lifecycle.ActivityTracker;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;

/**
 * The headset receiver and listeners the app registers at start (HeadsetManager.init): a plug with the app in the
 * background offers music, whose play button plays the account's own tracks from the server; a plug in front is
 * offered when the app leaves, unless a player screen held it back; unplugging takes the offer away.
 */
public class HeadsetReceiverTest extends ApiServerTest {

    @Before
    public void setUp() {
        // The tracker and the manager are process-wide: earlier tests may have left screens resumed.
        ReflectionHelpers.setStaticField(ActivityTracker.class, "resumedCount", 0);
        ReflectionHelpers.setStaticField(ActivityTracker.class, "isForeground", false);
        // lockCount is zeroed along with the tracker fields, so a count left by another test's
        // screen cannot carry over.
        ReflectionHelpers.setStaticField(HeadsetManager.class, "lockCount", 0);
        // MediaInfo takes a 180_000 ms duration and a 0 ms preparation delay, so any source
        // prepares at once and can play.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(180_000, 0));
        AudioFacade.getPlayer().stop();
        signIn(1);
    }

    private static void plug(boolean on) {
        Context app = RuntimeEnvironment.getApplication();
        // The output devices and the broadcast's "state" extra are set to agree, 1 for plugged and
        // 0 for unplugged, so either one reports the same plug state.
        shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setOutputDevices(on
                ? Collections.singletonList(AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADSET).build())
                : Collections.emptyList());
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", on ? 1 : 0));
        // sendBroadcast only queues delivery on the main looper; idling runs the receiver, and
        // anything it posts, before the caller looks for the dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Dialog shownOffer() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null for a dismissed dialog or one without a play button, so tests can assert
        // that no offer is showing by comparing with null.
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.play_button) != null ? dialog : null;
    }

    @Test
    public void plugInTheBackgroundOffersMusicThatPlaysTheAccountsTracks() throws Exception {
        // Setting up and then pausing the only screen leaves no screen resumed, which puts the app
        // in the background.
        Robolectric.buildActivity(Activity.class).setup().pause();
        // Two seconds of looper time are run, the same wait the leave-the-app test needs before
        // its offer appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Thread.sleep(3100); // the receiver offers nothing in its first 3 s (the plug state the system repeats to it)

        plug(true);
        Dialog offer = shownOffer();
        offer.findViewById(R.id.play_button).performClick();
        // Polls up to 100 times, 50 ms apart (about 5 s), idling the looper each round, because
        // the account's tracks arrive only after a server round trip.
        for (int i = 0; i < 100 && AudioFacade.getPlayerState() != PlayerState.PLAYING; i++) { // a track played before may still be current
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(PlayerState.PLAYING, AudioFacade.getPlayerState());
        // ownerId 1 is the number passed to signIn, so the playing track is one of the account's
        // own.
        assertEquals(1, AudioFacade.getCurrentTrack().ownerId);
        assertFalse(offer.isShowing());
    }

    @Test
    public void plugInFrontIsOfferedWhenTheAppLeavesAndUnplugTakesItAway() {
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        plug(true);
        // While a screen is still resumed, the plug shows no dialog; the offer waits until the app
        // leaves.
        assertEquals(null, shownOffer());

        screen.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Dialog offer = shownOffer();
        assertTrue(offer.isShowing());

        plug(false);
        // plug(false) idles the looper itself, so the dismissal has already run by the time of
        // this check.
        assertFalse(offer.isShowing());
    }

    @Test
    public void aPlayerScreenInFrontHoldsTheOfferBack() {
        ActivityController<LivePlayerActivity> player = Robolectric.buildActivity(LivePlayerActivity.class).setup();
        plug(true);
        player.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // With a LivePlayerActivity paused as the front screen, no offer appears even after the
        // same 2 s.
        assertEquals(null, shownOffer());
    }

    @Test
    public void aVideoScreenInTheWrapperHoldsTheOfferBack() {
        // Same as the player case, but the screen in front is FragmentWrapperActivity showing
        // VideosFragment.
        Intent intent = new NavigationBuilder(VideosFragment.class, FragmentWrapperActivity.class).createIntent(RuntimeEnvironment.getApplication());
        ActivityController<FragmentWrapperActivity> screen = Robolectric.buildActivity(FragmentWrapperActivity.class, intent).setup();
        plug(true);
        screen.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(null, shownOffer());
    }
}
