package com.vk.music.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

/**
 * The music search's suggestions: the user's recent queries and the popular ones the server hints at.
 */
public interface SearchHistory extends Observable {

    /** Null until loadHints has got them. */
    @Nullable
    List<String> getPopularQueries();

    @NonNull
    List<String> getRecentQueries();

    void loadHints();

    void addQuery(@NonNull String query);

    void pushQueryToFront(@NonNull String query);

    void clearHistory();

    void attachView(@NonNull SearchHistoryListener view);

    void detachView(@NonNull SearchHistoryListener view);

    interface SearchHistoryListener {
        void onHistoryChanged(@NonNull SearchHistory model);

        void onQueryAdded(@NonNull SearchHistory model, @Nullable String query);
    }
}
