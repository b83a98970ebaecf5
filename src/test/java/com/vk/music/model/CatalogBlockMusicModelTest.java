/*
 * Builds a CatalogBlockMusicModel around an audios Section whose id names the block to request,
 * attaches a listener that records each callback as a string, and starts the first page load. A
 * known block yields a single "loaded" event, with the title and tracks filled in. An unknown
 * block yields an error event carrying the API error code.
 */
package com.vk.music.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.annotation.NonNull;

import com.renrero.next.ApiServerTest;
import com.renrero.next.audio.MusicTrack;
import com.vk.im.api.exceptions.VKApiExecutionException;
import com.vk.music.dto.Section;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * A catalog section opened on its own page: its tracks come from the server, and a section the server doesn't
 * know is told as an error.
 */
public class CatalogBlockMusicModelTest extends ApiServerTest {
    /**
     * Shared by both opened models, so the second model's outcome is the entry after the first
     * one's.
     */
    private final List<String> heard = new ArrayList<>();

    private final MusicDataSource.MusicDataListener listener = new MusicDataSource.MusicDataListener() {
        public void onModelUpdated(@NonNull MusicDataSource model) { heard.add("loaded"); }
        public void onModelError(@NonNull MusicDataSource model, @NonNull VKApiExecutionException e) { heard.add("error " + e.getCode()); }
        public void onTracksLoaded(@NonNull MusicDataSource model, @NonNull List<MusicTrack> tracks) { heard.add("page"); }
    };

    private CatalogBlockMusicModel open(String blockId) {
        Section section = new Section(Section.Type.audios, "");
        section.id = blockId;
        CatalogBlockMusicModel model = new CatalogBlockMusicModel(section);
        model.attachView(listener);
        model.loadFirstPage();
        return model;
    }

    @Test
    public void loadsASectionsTracksAndTellsAnUnknownOne() throws Exception {
        signIn(1);
        CatalogBlockMusicModel model = open("recoms");
        TrackActionsModelTest.await(() -> heard.size() == 1);
        assertEquals("[loaded]", heard.toString());
        assertEquals("Recommendations", model.getTitle());
        assertEquals("Highway", model.getTracks().get(0).title);
        // The first page holds the whole block, so no further page is offered.
        assertFalse(model.hasNextPage());

        open("nothing");
        TrackActionsModelTest.await(() -> heard.size() == 2);
        assertEquals("error 100", heard.get(1));
    }
}
