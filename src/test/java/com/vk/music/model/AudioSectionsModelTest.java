/*
 * Loads the main section of an AudioSectionsModel once, saves the model's state to a Bundle and
 * releases it. The test waits until the cache under MUSIC_MODEL_IMPL_CACHE_KEY holds data. It then
 * builds a second model and restores the bundle into it. The restored main section must show the
 * same first track and first playlist, with no listener attached to it.
 */
package com.vk.music.model;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.renrero.next.ApiServerTest;
import com.renrero.next.audio.MusicTrack;
import com.vk.common.cache.CacheStorage;
import com.vk.im.api.exceptions.VKApiExecutionException;

import org.junit.Test;

import java.util.List;

/**
 * The music screen's pages keep what they loaded across a restart: their states are saved together and each page
 * gets its own back.
 */
public class AudioSectionsModelTest extends ApiServerTest {
    /**
     * Counts onModelUpdated calls; the first page has loaded when the count reaches 1.
     */
    private int loaded;

    @Test
    public void restoresMyMusicPageAfterARestart() throws Exception {
        signIn(1);
        AudioSectionsModel model = new AudioSectionsModel(false, true);
        model.getMainSection().attachView(new MusicDataSource.MusicDataListener() {
            public void onModelUpdated(@NonNull MusicDataSource m) { loaded++; }
            public void onModelError(@NonNull MusicDataSource m, @NonNull VKApiExecutionException e) { }
            public void onTracksLoaded(@NonNull MusicDataSource m, @NonNull List<MusicTrack> tracks) { }
        });
        model.getMainSection().loadFirstPage();
        TrackActionsModelTest.await(() -> loaded == 1);
        Bundle state = model.saveState();
        model.release();
        // The pages' data is written to the cache in the background.
        TrackActionsModelTest.await(() -> !CacheStorage.load("MUSIC_MODEL_IMPL_CACHE_KEY").blockingFirst().isEmpty());

        AudioSectionsModel restarted = new AudioSectionsModel(true, true);
        // Checked before any state is restored, so section 1 is the selection the new model starts
        // with.
        assertEquals(1, restarted.getSelectedSection());
        restarted.restoreState(state);
        TrackActionsModelTest.await(() -> restarted.getMainSection().getTracks() != null);
        assertEquals("Evening", restarted.getMainSection().getTracks().get(0).title);
        assertEquals("Favourites", restarted.getMainSection().getPlaylists().get(0).title);
    }
}
