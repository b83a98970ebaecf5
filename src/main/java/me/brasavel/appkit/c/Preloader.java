package me.brasavel.appkit.c;

import java.util.ArrayList;
import java.util.List;

/**
 * The list kit's paging loader: keeps the items a list shows (getData()) and the next page, fetched ahead
 * (getPreloadedData()). When the list reaches its end (onScrolledToLastItem()), the page fetched ahead is shown and the
 * one after it asked for; a page that arrives while the list waits at its end is shown at once. Its callback loads the
 * pages and shows them.
 */
public class Preloader<T> {

    /** What the loader asks of the list it pages. */
    public interface Callback<T> {
        /** A page to append to the shown items. */
        void onAppendItems(List<T> items);

        /** Loads count items from offset; the answer comes back through the loader's onDataLoaded(items, more). */
        void loadData(int offset, int count);

        /** Drops the shown items, before a refreshed first page. */
        void onClearItems();

        /** Whether a page is being loaded. */
        boolean isDataLoading();

        /** Whether the list is being refreshed: the page that arrives replaces the items. */
        boolean isRefreshing();

        /** The shown items changed. */
        void updateList();

        /** A page arrived. */
        void onPageLoaded();
    }

    private final Callback<T> callback;
    private final int perPage;
    private final ArrayList<T> data = new ArrayList<>();
    private final ArrayList<T> preloaded = new ArrayList<>();
    private boolean moreAvailable;
    private boolean waiting;

    public Preloader(Callback<T> callback, int perPage) {
        this.callback = callback;
        this.perPage = perPage;
    }

    /** The items shown. */
    public List<T> getData() {
        return data;
    }

    /** The next page, fetched ahead and not shown yet. */
    public List<T> getPreloadedData() {
        return preloaded;
    }

    /** Whether there is more to show: a page fetched ahead or one still to load. */
    public boolean isMoreAvailable() {
        return moreAvailable || !preloaded.isEmpty();
    }

    /** The list reached its end: shows the page fetched ahead and asks for the next. */
    public void onScrolledToLastItem() {
        if (!preloaded.isEmpty()) {
            show(new ArrayList<>(preloaded));
            preloaded.clear();
        } else {
            waiting = true;
        }
        if (moreAvailable && !callback.isDataLoading()) {
            callback.loadData(data.size() + preloaded.size(), perPage);
        }
    }

    /** A page arrived; more tells whether there are pages after it. */
    public void onDataLoaded(List<T> items, boolean more) {
        moreAvailable = more;
        if (callback.isRefreshing()) {
            data.clear();
            preloaded.clear();
            callback.onClearItems();
            show(items);
        } else if (data.isEmpty() || waiting) {
            waiting = false;
            show(items);
        } else {
            preloaded.addAll(items);
        }
        callback.onPageLoaded();
    }

    private void show(List<T> items) {
        data.addAll(items);
        callback.onAppendItems(items);
        callback.updateList();
    }
}
