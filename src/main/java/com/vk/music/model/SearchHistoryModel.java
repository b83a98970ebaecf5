/*
 * Keeps up to five recent search queries in SharedPreferences under the keys "rec0" to "rec4",
 * newest first, and fetches popular queries from the server. recentQueries is loaded from
 * preferences the first time it is needed, and each change rewrites all five keys. Popular queries
 * arrive through SearchHintsLoadCallback, which fills popularQueries and notifies observers.
 * Popular and hint lists survive recreation through the Bundle; the recent list lives only in
 * preferences.
 */
package com.vk.music.model;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.vk.core.util.CollectionUtils;
import com.renrero.next.api.audio.PopularSearchRequest;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import io.reactivex.disposables.Disposable;

public final class SearchHistoryModel extends ObservableModel<SearchHistory.SearchHistoryListener> implements SearchHistory {

    /**
     * Holds the pending popular-query request and is cleared by the callback; while it is set,
     * loadHints does nothing.
     */
    @Nullable
    Disposable loadRequest = null;
    @Nullable
    ArrayList<String> popularQueries;
    @Nullable
    private Disposable hintsRequest = null;
    /**
     * Null until first read from preferences; afterwards it is the in-memory list, newest at index
     * 0.
     */
    @Nullable
    private LinkedList<String> recentQueries;
    @Nullable
    private ArrayList<String> hintQueries;
    private final SharedPreferences preferences;

    public SearchHistoryModel(@NonNull SharedPreferences preferences) {
        this.preferences = preferences;
    }

    private void loadRecentQueries() {
        // Reading stops at the first missing key, so a gap ends the list; at most five entries are
        // read.
        recentQueries = new LinkedList<String>();

        for (int i = 0; i < 5; i++) {
            String query = preferences.getString("rec" + i, null);
            if (query == null) break;

            recentQueries.add(query);
        }
    }

    /**
     * Entries are written in order from rec0, and leftover keys up to rec4 are removed. With three
     * queries, rec0 to rec2 are written and rec3 and rec4 removed, so no stale entry is read back
     * later.
     */
    private void saveRecentQueries() {
        SharedPreferences.Editor editor = preferences.edit();

        int index = 0;
        for (String item : recentQueries) {
            editor.putString("rec" + index++, item);
        }
        for (int i = index; i < 5; i++) {
            editor.remove("rec" + i);
        }

        editor.apply();
    }

    @Nullable
    @Override
    public final List<String> getPopularQueries() {
        return popularQueries;
    }

    @NonNull
    @Override
    public final List<String> getRecentQueries() {
        if (recentQueries == null) loadRecentQueries();
        return recentQueries;
    }

    @Override
    public final void loadHints() {
        if (loadRequest != null) {
            return;
        }

        // Asks the server for 20 popular queries.
        loadRequest = new PopularSearchRequest(20)
                .setCallback(new SearchHintsLoadCallback(this))
                .exec();
    }

    @Override
    public final void addQuery(@NonNull String query) {
        if (recentQueries == null) loadRecentQueries();

        // A new query pushes out the oldest when five are held and goes to the front; a known
        // query only moves to the front. From [a,b,c,d,e], adding f gives [f,a,b,c,d], and adding
        // c gives [c,a,b,d,e].
        int queryIndex = recentQueries.indexOf(query);
        if (queryIndex == -1) {
            if (CollectionUtils.sizeOf(recentQueries) == 5) {
                recentQueries.pollLast();
            }

            recentQueries.push(query);
        } else {
            recentQueries.push(recentQueries.remove(queryIndex));
        }

        saveRecentQueries();
        notifyObservers(new ObservableModel.Notifier() {
            @Override
            public final void notifyObserver(Object listener) {
            }
        });
    }

    @Override
    public final void pushQueryToFront(@NonNull String query) {
        if (recentQueries == null) loadRecentQueries();

        // Steps run in order: remove any existing copy, drop the oldest when five remain, drop the
        // current first entry, then push. From [a,b,c], pushing d gives [d,b,c]; pushing b gives
        // [b,c].
        int queryIndex = recentQueries.indexOf(query);
        if (queryIndex != -1) {
            recentQueries.remove(queryIndex);
        }

        if (CollectionUtils.sizeOf(recentQueries) == 5) {
            recentQueries.pollLast();
        }

        // The new query takes the place of the most recent one
        if(recentQueries.size() > 0) {
            recentQueries.pollFirst();
        }

        recentQueries.push(query);
        saveRecentQueries();

        notifyObservers(new ObservableModel.Notifier() {
            @Override
            public final void notifyObserver(Object listener) {
            }
        });
    }

    @Override
    public final void clearHistory() {
        // clear() on the editor removes every key in this preferences file, not only the rec keys.
        if (recentQueries != null) recentQueries.clear();

        preferences.edit().clear().apply();
    }

    @Override
    @NonNull
    public final Bundle saveState() {
        Bundle bundle = new Bundle();
        // The recent list is not put into the Bundle; it is read back from preferences.
        bundle.putStringArrayList("popular", popularQueries);
        bundle.putStringArrayList("hints", hintQueries);
        return bundle;
    }

    @Override
    public final void restoreState(@NonNull Bundle state) {
        popularQueries = state.getStringArrayList("popular");
        hintQueries = state.getStringArrayList("hints");
    }

    @Override
    public final void attachView(@NonNull SearchHistoryListener view) {
        super.addObserver(view);
    }

    @Override
    public final void detachView(@NonNull SearchHistoryListener view) {
        super.removeObserver(view);
    }

    @Override
    public final void release() {
        // Disposes whichever requests are pending; the handles themselves are left set.
        if (loadRequest != null) {
            loadRequest.dispose();
        }

        if (hintsRequest != null) {
            hintsRequest.dispose();
        }
    }
}
