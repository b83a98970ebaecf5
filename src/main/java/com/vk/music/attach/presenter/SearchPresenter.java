package com.vk.music.attach.presenter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.vk.music.dto.MusicSearchResult;
import com.vk.music.dto.Section;
import com.renrero.next.api.audio.GetCatalogRequest;
import com.renrero.next.audio.MusicTrack;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;

/**
 * The picker's track search, kept by the host as a retained fragment so that it outlives the search screen's
 * restarts: the catalogue's search (audio.getCatalog with the query) as the user's own tracks and the others.
 */
public final class SearchPresenter extends Fragment {

    public interface SearchResultListener {
        /** A further page came (appended to the result). */
        void onSearchResult(@NonNull SearchPresenter presenter, @NonNull MusicSearchResult result);

        void onErrorChanged();

        void onResultChanged();
    }

    private final List<SearchResultListener> listeners = new ArrayList<>();
    private String query = "";
    @Nullable
    private MusicSearchResult result;
    @Nullable
    private Throwable error;
    @Nullable
    private Disposable request;

    public void setQuery(@NonNull String query) {
        this.query = query;
    }

    /** Searches again from the start; the result and error go while it runs. */
    public void reload() {
        if (request != null) request.dispose();
        result = null;
        error = null;
        if (query.isEmpty()) return;
        request = new GetCatalogRequest.GetCatalogBuilder(() -> "search").setQuery(query).build().toUiObservable().subscribe(sections -> {
            request = null;
            List<MusicTrack> tracks = new ArrayList<>();
            for (Object section : sections) {
                if (((Section) section).tracks != null) tracks.addAll(((Section) section).tracks);
            }
            result = new MusicSearchResult(tracks);
            for (SearchResultListener l : new ArrayList<>(listeners)) l.onResultChanged();
        }, e -> {
            request = null;
            error = e;
            for (SearchResultListener l : new ArrayList<>(listeners)) l.onErrorChanged();
        });
    }

    /** The catalogue's search answers in one page. */
    public boolean hasMore() {
        return false;
    }

    public void loadMore() {
    }

    @Nullable
    public MusicSearchResult getResult() {
        return result;
    }

    @Nullable
    public Throwable getError() {
        return error;
    }

    public void addListener(@NonNull SearchResultListener listener) {
        listeners.add(listener);
    }

    public void removeListener(@NonNull SearchResultListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (request != null) request.dispose();
    }
}
