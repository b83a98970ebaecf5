package com.vk.music.attach.presenter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.vk.music.dto.Section;
import com.renrero.next.api.audio.GetCatalogRequest;
import com.renrero.next.data.VKList;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;

/**
 * The picker's search, kept by the host as a retained fragment so that it outlives the search screen's restarts:
 * the catalogue's search (audio.getCatalog with the query), made into a result R by the tracks' (SearchPresenter)
 * or the playlists' (SearchPresenter2) search, which tells its listeners L.
 */
abstract class CatalogSearchPresenter<R, L> extends Fragment {

    static final int STARTED = 0, FOUND = 1, FAILED = 2;

    private final List<L> listeners = new ArrayList<>();
    String query = "";
    @Nullable
    private R result;
    @Nullable
    private Throwable error;
    @Nullable
    private Disposable request;

    /** The result of the catalogue's sections. */
    abstract R toResult(VKList<Section> sections);

    /** Tells a listener that the search STARTED, FOUND its result or FAILED. */
    abstract void tell(L listener, int state);

    private void tellAll(int state) {
        for (L l : new ArrayList<>(listeners)) tell(l, state);
    }

    /** Searches again from the start; the result and error go while it runs. */
    public void reload() {
        if (request != null) request.dispose();
        result = null;
        error = null;
        if (query.isEmpty()) return;
        tellAll(STARTED);
        request = new GetCatalogRequest.GetCatalogBuilder(() -> "search").setQuery(query).build().toUiObservable().subscribe(sections -> {
            request = null;
            result = toResult(sections);
            tellAll(FOUND);
        }, e -> {
            request = null;
            error = e;
            tellAll(FAILED);
        });
    }

    public void loadMore() {
    }

    @Nullable
    public R getResult() {
        return result;
    }

    @Nullable
    public Throwable getError() {
        return error;
    }

    public void addListener(@NonNull L listener) {
        listeners.add(listener);
    }

    public void removeListener(@NonNull L listener) {
        listeners.remove(listener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (request != null) request.dispose();
    }
}
