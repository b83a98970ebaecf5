package com.vk.music.attach.presenter;

import android.support.annotation.NonNull;

import com.vk.music.dto.MusicSearchResult;
import com.vk.music.dto.Section;
import com.renrero.next.audio.MusicTrack;
import com.renrero.next.data.VKList;

import java.util.ArrayList;
import java.util.List;

/**
 * The picker's track search: the catalogue's search as the user's own tracks and the others.
 */
public final class SearchPresenter extends CatalogSearchPresenter<MusicSearchResult, SearchPresenter.SearchResultListener> {

    public interface SearchResultListener {
        /** A further page came (appended to the result). */
        void onSearchResult(@NonNull SearchPresenter presenter, @NonNull MusicSearchResult result);

        void onErrorChanged();

        void onResultChanged();
    }

    public void setQuery(@NonNull String query) {
        this.query = query;
    }

    @Override
    MusicSearchResult toResult(VKList<Section> sections) {
        List<MusicTrack> tracks = new ArrayList<>();
        for (Section section : sections) {
            if (section.tracks != null) tracks.addAll(section.tracks);
        }
        return new MusicSearchResult(tracks);
    }

    @Override
    void tell(SearchResultListener listener, int state) {
        if (state == FOUND) listener.onResultChanged();
        else if (state == FAILED) listener.onErrorChanged();
    }

    /** The catalogue's search answers in one page. */
    public boolean hasMore() {
        return false;
    }
}
