/*
 * Runs a catalog search for "Highway" first so the server has a query to hint, then builds a
 * SearchHistoryModel on the "music_search" preferences and counts its history-change callbacks.
 * Hints load asynchronously and are awaited. Recent queries are added synchronously and survive
 * into a second model built on the same preferences.
 */
package com.vk.music.model;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.renrero.next.ApiServerTest;
import com.renrero.next.api.audio.GetCatalogRequest;
import com.renrero.next.audio.player.PlayerRefer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

/**
 * The music search's suggestions: the popular queries the server hints at, and the five recent ones, newest first.
 */
public class SearchHistoryModelTest extends ApiServerTest {

    @Test
    public void hintsThePopularQueriesAndKeepsFiveRecentOnes() throws Exception {
        signIn(1);
        new GetCatalogRequest.GetCatalogBuilder(PlayerRefer.SEARCH).setQuery("Highway").build().executeBlocking();
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("music_search", Context.MODE_PRIVATE);
        SearchHistoryModel model = new SearchHistoryModel(prefs);
        int[] changes = {0};
        model.attachView(new SearchHistory.SearchHistoryListener() {
            public void onHistoryChanged(@NonNull SearchHistory m) { changes[0]++; }
            public void onQueryAdded(@NonNull SearchHistory m, String query) { }
        });

        model.loadHints();
        TrackActionsModelTest.await(() -> changes[0] == 1);
        // The hint comes back lower-cased: "Highway" was searched, and "highway" is offered.
        assertEquals(Collections.singletonList("highway"), model.getPopularQueries());

        for (String query : new String[]{"a", "b", "c", "d", "e", "f"}) model.addQuery(query);
        // Six queries leave five, with "a" dropped as the oldest; adding "c" again moves it to the
        // front without a duplicate, which gives c, f, e, d, b.
        model.addQuery("c");
        assertEquals(Arrays.asList("c", "f", "e", "d", "b"), model.getRecentQueries());
        assertEquals(Arrays.asList("c", "f", "e", "d", "b"), new SearchHistoryModel(prefs).getRecentQueries());
    }
}
