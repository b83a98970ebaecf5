package com.vk.music.attach.presenter;

import android.support.annotation.NonNull;

import com.vk.music.dto.Playlist;
import com.vk.music.dto.PlaylistSearchResult;
import com.vk.music.dto.Section;
import com.renrero.next.data.VKList;

import java.util.ArrayList;
import java.util.List;

/**
 * The picker's playlist search: the catalogue's search as the user's own playlists and the others.
 */
public final class SearchPresenter2 extends CatalogSearchPresenter<PlaylistSearchResult, SearchPresenter2.SearchListener> {

    public interface SearchListener {
        /** A further page came (appended to the result). */
        void onSearchResult(@NonNull SearchPresenter2 presenter, @NonNull PlaylistSearchResult result);

        void onSearchStarted();

        void onSearchFinished();
    }

    public void search(@NonNull String query) {
        this.query = query;
    }

    @Override
    PlaylistSearchResult toResult(VKList<Section> sections) {
        List<Playlist> playlists = new ArrayList<>();
        for (Section section : sections) {
            if (section.playlists != null) playlists.addAll(section.playlists);
        }
        return new PlaylistSearchResult(playlists);
    }

    @Override
    void tell(SearchListener listener, int state) {
        if (state == STARTED) listener.onSearchStarted();
        else listener.onSearchFinished();
    }

    /** Whether a further page is to come: the catalogue's search answers in one. */
    public boolean isLoading() {
        return false;
    }
}
