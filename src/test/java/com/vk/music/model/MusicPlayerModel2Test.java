/*
 * Plays tracks through MusicPlayerModel2, which drives the shared player behind AudioFacade, and
 * records its observer callbacks as strings. The test asks for tracks similar to one seed track
 * and polls until a current track appears. It then plays that same track again, which pauses it.
 */
package com.vk.music.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.annotation.NonNull;

import com.renrero.next.ApiServerTest;
import com.renrero.next.audio.AudioFacade;
import com.renrero.next.audio.MusicTrack;
import com.renrero.next.audio.player.PlayerRefer;
import com.renrero.next.audio.player.PlayerState;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The player model plays what the screens hand it and tells its observers how playback goes.
 */
public class MusicPlayerModel2Test extends ApiServerTest {

    /**
     * The url only serves as a data source for ShadowMediaPlayer, whose info provider answers for
     * every source, so the media shadow supplies the length and nothing is fetched from that
     * address.
     */
    private static MusicTrack track(int ownerId, int id) {
        MusicTrack t = new MusicTrack();
        t.setIds(ownerId, id);
        t.url = "http://127.0.0.1:1/audio" + t.getFullId() + ".mp3";
        return t;
    }

    @Test
    public void playsSimilarTracksFromTheServerAndTogglesTheCurrentOne() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(180_000, 0));
        signIn(1);
        MusicPlayerModel2 model = new MusicPlayerModel2();
        List<String> events = new ArrayList<>();
        model.addListener(new PlayerModel.PlayerModelObserver() {
            @Override
            public void onStopped(@NonNull PlayerModel playerModel) {
                events.add("stopped");
            }

            @Override
            public void onPlaying(@NonNull PlayerModel playerModel) {
                events.add("playing");
            }

            @Override
            public void onPaused(@NonNull PlayerModel playerModel) {
                events.add("paused");
            }
        });

        // Stops any playback left over from an earlier test before the similar tracks are
        // requested.
        AudioFacade.getPlayer().stop();
        model.playSimilar(RuntimeEnvironment.getApplication(), track(1, 1), PlayerRefer.SIMILAR);
        // Polls up to 100 times, 50 ms apart (about 5 s), idling the main looper so work posted
        // from the server's reply can run.
        for (int i = 0; i < 100 && AudioFacade.getCurrentTrack() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The current track's owner is not 1, so it is one of the server's similar tracks and not
        // the seed track(1, 1).
        assertNotEquals(1, AudioFacade.getCurrentTrack().ownerId);
        assertEquals(AudioFacade.getCurrentTrack(), model.getCurrentTrack());

        // Passing the track that is already current to playTracks toggles it, so the player goes
        // from playing to PAUSED at once.
        model.playTracks(model.getCurrentTrack(), null, PlayerRefer.SIMILAR);
        assertEquals(PlayerState.PAUSED, AudioFacade.getPlayerState());
        // Observer callbacks need the main looper idled before they are seen; the last two events
        // must then be playing followed by paused.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("playing", "paused"), events.subList(events.size() - 2, events.size()));
        model.release();
    }
}
