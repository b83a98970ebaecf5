package com.vk.lists;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Loads a list page by page into an {@link AbstractPaginatedView}: the first page when bound, the
 * next one when the user scrolls near the end, all again on pull-to-refresh or retry. Pages are
 * counted by offset ({@link PageLoader}: each page moves it by the page size unless the loader sets
 * the next offset) or by the server's cursor ({@link PageListener}: the loader hands on next_from,
 * and an empty one ends the list).
 */
public final class PaginationHelper {

    /**
     * Loads pages by offset. onNewData gets each page to subscribe to and put in the list;
     * isReload says it is the first page, so the list starts over.
     */
    public interface PageLoader<T> {
        Observable<T> loadNext(int offset, PaginationHelper helper);

        Observable<T> reload(PaginationHelper helper, boolean isPullToRefresh);

        void onNewData(Observable<T> observable, boolean isReload, PaginationHelper helper);
    }

    /**
     * Loads pages by the server's cursor (next_from).
     */
    public interface PageListener<T> {
        Observable<T> loadNext(String nextFrom, PaginationHelper helper);

        Observable<T> loadPage(PaginationHelper helper, boolean isPullToRefresh);

        void onLoaded(Observable<T> observable, boolean isReload, PaginationHelper helper);

        /** Whether pages after the first are asked for at all. */
        default boolean canLoadMore() {
            return true;
        }
    }

    public static final class Builder {
        @Nullable
        private final PageLoader<?> loader;
        @Nullable
        private final PageListener<?> listener;
        private int pageSize = 20;
        private int preloadCount = 5;
        private int startOffset;
        private boolean reloadOnBind = true;
        @Nullable
        private OnPageListener pageListener;
        @Nullable
        private com.vk.lists.PageLoader prefetchListener;

        Builder(@Nullable PageLoader<?> loader, @Nullable PageListener<?> listener) {
            this.loader = loader;
            this.listener = listener;
        }

        public Builder setPageSize(int pageSize) {
            this.pageSize = pageSize;
            return this;
        }

        public Builder setLoadCount(int loadCount) {
            return setPageSize(loadCount);
        }

        /** The prefetch listener under the notifications list's names. */
        public Builder setPageLoader(com.vk.lists.PageLoader prefetcher) {
            return setPrefetchListener(prefetcher);
        }

        public Builder setPreloadCallback(PreloadCallback callback) {
            return setPageLoader(callback::onPreload);
        }

        /**
         * How many items before the end the next page starts loading.
         */
        public Builder setPreloadCount(int preloadCount) {
            this.preloadCount = preloadCount;
            return this;
        }

        public Builder setStartOffset(int startOffset) {
            this.startOffset = startOffset;
            return this;
        }

        /**
         * Hears each page put in the list.
         */
        public Builder setPageListener(OnPageListener pageListener) {
            this.pageListener = pageListener;
            return this;
        }

        public Builder setReloadOnBind(boolean reloadOnBind) {
            this.reloadOnBind = reloadOnBind;
            return this;
        }

        /**
         * Told of the positions just ahead of the scrolled list, to fetch what they show early.
         */
        public Builder setPrefetchListener(com.vk.lists.PageLoader prefetchListener) {
            this.prefetchListener = prefetchListener;
            return this;
        }

        public PaginationHelper buildAndBind(AbstractPaginatedView view) {
            return bind(view);
        }

        public PaginationHelper bind(AbstractPaginatedView view) {
            if (prefetchListener != null && view instanceof RecyclerPaginatedView) {
                ((RecyclerPaginatedView) view).getRecyclerView().addOnScrollListener(new PrefetchScrollListener(preloadCount, prefetchListener, null));
            }
            PaginationHelper helper = new PaginationHelper(this, view);
            if (reloadOnBind) {
                helper.load(true, false);
            }
            return helper;
        }

        public PaginationHelper buildAndBindTo(AbstractPaginatedView view) {
            return bind(view);
        }
    }

    public static Builder builder(PageLoader<?> loader) {
        return new Builder(loader, null);
    }

    public static Builder createWithStartFrom(PageListener<?> listener) {
        return new Builder(null, listener);
    }

    public static Builder create(PageLoader<?> loader) {
        return builder(loader);
    }

    public static Builder create(PageListener<?> listener) {
        return createWithStartFrom(listener);
    }

    @Nullable
    private final PageLoader<Object> loader;
    @Nullable
    private final PageListener<Object> listener;
    private final int pageSize;
    private final int preloadCount;
    private final int startOffset;
    @Nullable
    private AbstractPaginatedView view;
    private int offset;
    private int nextOffset = -1;
    private int totalCount = -1;
    @Nullable
    private String nextFrom;
    private boolean canLoadMore = true;
    private boolean loading;
    /** Whether the load on its way is of the first page. */
    private boolean loadingFirst;
    /** Counts loads, so that a page that arrives after a reload or release is dropped. */
    private int generation;

    private final boolean reloadOnBind;
    @Nullable
    private final OnPageListener pageListener;
    /** The pages put in the list since the first. */
    private int pages;
    private final AbstractPaginatedView.DataListener dataListener = new AbstractPaginatedView.DataListener() {
        @Override
        public void onRefresh() {
            load(true, true);
        }

        @Override
        public void onRetry() {
            load(isFirstPage(), false);
        }

        @Override
        public void onScrolled(int remaining) {
            if (!loading && canLoadMore && remaining <= preloadCount && (listener == null || listener.canLoadMore())) {
                load(false, false);
            }
        }
    };

    @SuppressWarnings("unchecked")
    private PaginationHelper(Builder builder, AbstractPaginatedView view) {
        this.loader = (PageLoader<Object>) builder.loader;
        this.listener = (PageListener<Object>) builder.listener;
        this.pageSize = builder.pageSize;
        this.preloadCount = builder.preloadCount;
        this.startOffset = builder.startOffset;
        this.reloadOnBind = builder.reloadOnBind;
        this.pageListener = builder.pageListener;
        this.offset = startOffset;
        this.view = view;
        view.setDataListener(dataListener);
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getOffset() {
        return offset;
    }

    /**
     * Where the next page starts, when it is not the offset plus the page size.
     */
    public void setNextOffset(int nextOffset) {
        this.nextOffset = nextOffset;
    }

    @Nullable
    public String getNextFrom() {
        return nextFrom;
    }

    public void setNextFrom(@Nullable String nextFrom) {
        this.nextFrom = nextFrom;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Loads the next page now, unless one is on its way or the list has ended.
     */
    public void loadMore() {
        if (!loading && canLoadMore) {
            load(false, false);
        }
    }

    /**
     * Loads the list again from its first page.
     */
    public void reload() {
        load(true, false);
    }

    /**
     * Loads the list again from its first page; with refresh, as a pull-to-refresh does: the list
     * stays until the page comes, and the loader is told to drop what it keeps.
     */
    public void reload(boolean refresh) {
        load(true, refresh);
    }

    /**
     * Loads the list again from its first page, unless that page is on its way already (as the bind's
     * load is when the screen resumes).
     */
    public void reset() {
        if (!loading || !loadingFirst) {
            reload();
        }
    }

    /**
     * Feeds a page the caller asked for itself (such as the newest items over the list) through
     * the same steps as the helper's own pages: the list stops loading when it comes, or shows the
     * error. Null once released.
     */
    @Nullable
    public <T> Observable<T> loadPage(Observable<T> page, boolean first) {
        final AbstractPaginatedView target = view;
        if (target == null) {
            return null;
        }
        loading = true;
        return deliver(page, target, first, generation, false);
    }

    /**
     * Stops feeding the view; pages still on their way are dropped.
     */
    public void release() {
        generation++;
        if (view != null) {
            view.setDataListener(null);
            view = null;
        }
    }

    /**
     * Feeds the view again, after a release or after another helper fed it, and loads the first
     * page where the builder asked for a load on bind.
     */
    public void bind(AbstractPaginatedView view) {
        this.view = view;
        view.setDataListener(dataListener);
        if (reloadOnBind) {
            load(true, false);
        } else if (loading) {
            load(loadingFirst, false);
        }
    }

    private boolean isFirstPage() {
        return listener != null ? nextFrom == null : offset == startOffset;
    }

    private void load(boolean first, boolean pullToRefresh) {
        final AbstractPaginatedView target = view;
        if (target == null) {
            return;
        }
        if (first) {
            pages = 0;
            offset = startOffset;
            nextFrom = null;
            totalCount = -1;
            canLoadMore = true;
            if (!pullToRefresh) {
                target.showLoading();
            }
        }
        loading = true;
        loadingFirst = first;
        final int loadGeneration = ++generation;
        Observable<Object> page;
        if (loader != null) {
            page = first ? loader.reload(this, pullToRefresh) : loader.loadNext(offset, this);
        } else {
            page = first ? listener.loadPage(this, pullToRefresh) : listener.loadNext(nextFrom, this);
        }
        nextOffset = -1;
        Observable<Object> delivered = deliver(page, target, first, loadGeneration, true);
        if (loader != null) {
            loader.onNewData(delivered, first, this);
        } else {
            listener.onLoaded(delivered, first, this);
        }
    }

    private <T> Observable<T> deliver(Observable<T> page, AbstractPaginatedView target, boolean first, int loadGeneration, boolean advance) {
        return page.observeOn(AndroidSchedulers.mainThread())
                .filter(result -> loadGeneration == generation)
                .doAfterNext(result -> onPage(target, advance))
                .doOnError(error -> {
                    if (loadGeneration == generation) {
                        onFailure(target, first, error);
                    }
                });
    }

    private void onPage(AbstractPaginatedView target, boolean advance) {
        loading = false;
        if (loader != null) {
            if (advance) {
                offset = nextOffset >= 0 ? nextOffset : offset + pageSize;
            }
            if (totalCount >= 0 && offset >= totalCount) {
                canLoadMore = false;
            }
        } else if (TextUtils.isEmpty(nextFrom)) {
            canLoadMore = false;
        }
        target.setRefreshing(false);
        target.onPageLoaded();
        if (pageListener != null) {
            pageListener.onPage(pages++);
        }
    }

    private void onFailure(AbstractPaginatedView target, boolean first, Throwable error) {
        loading = false;
        target.setRefreshing(false);
        if (first || target.isListEmpty()) {
            target.showError(error);
        }
    }
}
