/*
 * Attaches a SmallPlayerController to a plain view and follows the mini player bar through the
 * shared player's states: hidden while stopped, shown with the track's title while playing, the
 * button label turning to Play after a click, hidden again after stop. All checks read through the
 * view attachPlayer returns.
 */
package com.vk.music.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renrero.next.R;
import com.renrero.next.audio.AudioFacade;
import com.renrero.next.audio.MusicTrack;
import com.renrero.next.audio.player.PlayerRefer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SmallPlayerControllerTest {

    @Test
    public void theBarShowsWhilePlayingAndItsButtonPauses() {
        ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(180_000, 0));
        // Stops the shared player first so a track left playing by another test can't show the
        // bar.
        AudioFacade.getPlayer().stop();
        SmallPlayerController controller = new SmallPlayerController();
        // attachPlayer returns the view that holds the bar, so lookups go through its result
        // rather than the view passed in.
        View screen = controller.attachPlayer(new View(RuntimeEnvironment.getApplication()));
        View bar = screen.findViewById(R.id.player_layout);
        assertEquals(View.GONE, bar.getVisibility());

        MusicTrack track = new MusicTrack();
        track.setIds(1, 1);
        track.title = "Morning";
        track.url = "http://127.0.0.1:1/audio1_1.mp3";
        AudioFacade.playTracks(Collections.singletonList(track), 0, PlayerRefer.MY_MUSIC, false);
        // Drains the main looper so the player's state change reaches the bar before it is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("Morning", ((TextView) screen.findViewById(R.id.small_player_title)).getText().toString());

        Button button = screen.findViewById(R.id.small_player_play_pause);
        button.performClick();
        // The label reads Play after the click, showing the player went from playing to paused.
        assertEquals("Play", button.getText().toString());

        AudioFacade.getPlayer().stop();
        // No looper idle here, so the bar is expected to hide synchronously on stop.
        assertEquals(View.GONE, bar.getVisibility());
        controller.detach();
    }
}
