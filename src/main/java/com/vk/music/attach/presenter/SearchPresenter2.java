package com.vk.music.attach.presenter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.vk.music.dto.Playlist;
import com.vk.music.dto.PlaylistSearchResult;
import com.vk.music.dto.Section;
import com.renrero.next.api.audio.GetCatalogRequest;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;

/**
 * The picker's playlist search, kept by the host as a retained fragment: the catalogue's search (audio.getCatalog
 * with the query) as the user's own playlists and the others.
 */
public final class SearchPresenter2 extends Fragment {

    public interface SearchListener {
        /** A further page came (appended to the result). */
        void onSearchResult(@NonNull SearchPresenter2 presenter, @NonNull PlaylistSearchResult result);

        void onSearchStarted();

        void onSearchFinished();
    }

    private final List<SearchListener> listeners = new ArrayList<>();
    private String query = "";
    @Nullable
    private PlaylistSearchResult result;
    @Nullable
    private Throwable error;
    @Nullable
    private Disposable request;

    public void search(@NonNull String query) {
        this.query = query;
    }

    /** Searches again from the start; the result and error go while it runs. */
    public void reload() {
        if (request != null) request.dispose();
        result = null;
        error = null;
        if (query.isEmpty()) return;
        for (SearchListener l : new ArrayList<>(listeners)) l.onSearchStarted();
        request = new GetCatalogRequest.GetCatalogBuilder(() -> "search").setQuery(query).build().toUiObservable().subscribe(sections -> {
            request = null;
            List<Playlist> playlists = new ArrayList<>();
            for (Object section : sections) {
                if (((Section) section).playlists != null) playlists.addAll(((Section) section).playlists);
            }
            result = new PlaylistSearchResult(playlists);
            for (SearchListener l : new ArrayList<>(listeners)) l.onSearchFinished();
        }, e -> {
            request = null;
            error = e;
            for (SearchListener l : new ArrayList<>(listeners)) l.onSearchFinished();
        });
    }

    /** Whether a further page is to come: the catalogue's search answers in one. */
    public boolean isLoading() {
        return false;
    }

    public void loadMore() {
    }

    @Nullable
    public PlaylistSearchResult getResult() {
        return result;
    }

    @Nullable
    public Throwable getError() {
        return error;
    }

    public void addListener(@NonNull SearchListener listener) {
        listeners.add(listener);
    }

    public void removeListener(@NonNull SearchListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (request != null) request.dispose();
    }
}
