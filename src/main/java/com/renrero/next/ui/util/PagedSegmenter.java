/*
 * Joins local search matches with results fetched page by page from a remote source, giving up to
 * two sections: local matches first, then one header row, then remote results. search filters the
 * local index at once and, when delayed, schedules a first page load 400 ms later through a
 * per-instance Handler, which drops any earlier scheduled load. loadPage runs one request at a
 * time. Its callback appends items not already among the local matches, advances the offset and
 * sets the footer that drives the next loadMore. The adapter is notified after each change.
 */
package com.renrero.next.ui.util;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

import com.vk.api.base.ApiCallback;
import com.vk.api.base.ApiErrors;
import com.vk.api.base.ApiRequest;
import com.vk.core.util.AppContextHolder;
import com.vk.im.api.exceptions.VKApiExecutionException;
import com.renrero.next.data.PaginatedList;
import com.renrero.next.fragments.search.TransliteratingSearchIndex;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class PagedSegmenter<T> implements Segmenter {
    /**
     * The handler's class is static, so each message carries its target segmenter in obj.
     */
    final ReloadHandler handler = new ReloadHandler();
    final PageSource<? extends T> source;
    TransliteratingSearchIndex<T> index;
    final int pageSize;
    final Segmenter.Footer footer = new Segmenter.Footer();
    List<T> items;
    /**
     * Local matches for the current query, as returned by the index.
     */
    List<T> filtered;
    /**
     * Remote items for the current query in arrival order, excluding any already in filtered.
     */
    final List<T> results = new ArrayList<>();
    String query;
    RecyclerView.Adapter adapter;
    CharSequence header;

    int nextOffset;
    /**
     * Controls both whether getFooter returns a footer and whether loadMore fetches.
     */
    boolean hasMore = false;

    /**
     * Blocks overlapping requests. search resets it when it disposes the request in flight.
     */
    boolean loading = false;
    Disposable request;

    public PagedSegmenter(@Nullable TransliteratingSearchIndex.Indexable<? super T> indexable, PageSource<T> source, int pageSize) {
        this.index = new TransliteratingSearchIndex<>(indexable);
        this.source = source;
        this.pageSize = pageSize;
    }

    private static boolean isEmpty(Collection collection) {
        return collection == null || collection.isEmpty();
    }

    private void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final int getItemCount() {
        int count = 0;
        if (!isEmpty(filtered)) {
            count += filtered.size();
        }
        if (!isEmpty(results)) {
            // The +1 counts the header row placed before the remote results. For example, 3 local
            // and 5 remote matches give 3 + 5 + 1 = 9 rows.
            count += results.size() + 1;
        }
        return count;
    }

    @Override
    public final int getSectionCount() {
        int count = 0;
        if (!isEmpty(filtered)) {
            count += 1;
        }
        if (!isEmpty(results)) {
            count += 1;
        }
        return count;
    }

    @Override
    public final int getSectionLength(int section) {
        // Remote results are section 1 when local matches exist and section 0 when there are none.
        // For example, no local matches and 5 results give a length of 5 for section 0.
        if (!isEmpty(filtered) && section == 1 || isEmpty(filtered)) {
            if (!isEmpty(results)) {
                return results.size();
            }
        } else if (!isEmpty(filtered)) {
            return filtered.size();
        }
        return 0;
    }

    @Override
    public final int getSectionIndex(int position) {
        int length = isEmpty(filtered) ? 0 : filtered.size();
        // Positions before the end of the local matches are section 0 and every later position is
        // section 1. With no local matches, every position is section 0.
        if (isEmpty(filtered) || position < length) {
            return 0;
        }
        return 1;
    }

    @Override
    public final int getHeaderPosition(int section) {
        int position = isEmpty(filtered) ? 0 : filtered.size();
        if (isEmpty(filtered) || section < position) {
            return 0;
        }
        return position;
    }

    @Override
    public final CharSequence getHeader(int section) {
        return header;
    }

    /**
     * Does nothing while a request is in flight. Otherwise it disposes any earlier request, shows
     * the loading footer, and fetches count items from offset for the current query.
     */
    final void loadPage(final int offset, final int count) {
        if (loading) {
            return;
        }
        if (request != null) {
            request.dispose();
        }
        // Notifies only when the state actually changes, which avoids a redundant refresh.
        if (footer.state != Footer.State.Loading) {
            footer.state = Footer.State.Loading;
            refreshAdapter();
        }
        loading = true;
        request = source.fetchPage(this.query, offset, count)
                .buildCall(new ApiCallback() {
                    @Override
                    public final void onError(VKApiExecutionException e) {
                        // On error the footer shows the error text and loading is cleared, so a
                        // later loadMore retries the same nextOffset while hasMore holds.
                        footer.state = Footer.State.Error;
                        footer.message = ApiErrors.getErrorMessage(AppContextHolder.context, e);
                        refreshAdapter();
                        loading = false;
                    }

                    @Override
                    public final void onSuccess(Object result) {
                        PaginatedList page = (PaginatedList) result;
                        for (int i = 0; i < page.size(); i++) {
                            final Object item = page.get(i);
                            // Skip items already shown among the local matches.
                            if (filtered.indexOf(item) >= 0) {
                                continue;
                            }
                            results.add((T) item);
                        }
                        // For example, offset 0, count 20 and total 45 give nextOffset 20 and
                        // hasMore true. At offset 40 they give 60 and false, and getFooter then
                        // returns null.
                        nextOffset = offset + count;
                        hasMore = nextOffset < page.getTotal();
                        // Putting the footer back to Loading means a footer in the error state is
                        // replaced once a page succeeds.
                        footer.state = Footer.State.Loading;
                        refreshAdapter();
                        loading = false;
                    }
                }).exec();

    }

    @Override
    public final boolean isHeader(int position) {
        // The header row sits right after the local matches, for example at position 3 when there
        // are 3 local matches.
        return position == (isEmpty(filtered) ? 0 : filtered.size());
    }

    public final PagedSegmenter<T> setHeader(CharSequence header) {
        this.header = header;
        return this;
    }

    /**
     * Takes the adapter attached at this moment, so an adapter set on the view later is not
     * notified.
     */
    public final void setAdapter(RecyclerView view) {
        this.adapter = view.getAdapter();
    }

    public final void search(String query, boolean delayed) {
        this.query = query;
        this.filtered = index.search(query);
        if (request != null) {
            request.dispose();
        }
        // Disposing the request and clearing loading let the next loadPage start at once for the
        // new query.
        loading = false;
        results.clear();
        // hasMore follows delayed. With a delayed search the footer shows until the first page
        // arrives. Without it, no remote page is fetched until a later delayed search.
        hasMore = delayed;
        refreshAdapter();
        if (delayed) {
            // Removing pending messages keeps only the latest scheduled load, which debounces
            // rapid calls.
            handler.removeCallbacksAndMessages(null);
            final Message message = handler.obtainMessage();
            message.obj = PagedSegmenter.this;
            handler.sendMessageDelayed(message, 400);
        }
    }

    /**
     * Maps a flat position to local matches first, then the header at their end, then remote
     * results shifted by one for the header row. For example, with 3 local matches, position 5 is
     * results index 1.
     */
    @Override
    public final <D> D getItem(int position) {
        final int filteredCount = isEmpty(filtered) ? 0 : filtered.size();
        if (position < filteredCount) {
            return (D) filtered.get(position);
        } else if (position == filteredCount) {
            return (D) header;
        } else {
            return (D) results.get(position - filteredCount - 1);
        }
    }

    /**
     * Rebuilds the index over the new list. The current filtered matches stay as they are until
     * search runs again.
     */
    public final void setItems(List<T> items) {
        this.items = items;
        index.setItems(this.items);
        index.reindex();
    }

    @Override
    @Nullable
    public final Footer getFooter() {
        return hasMore ? footer : null;
    }

    /**
     * Empties the matches, the remote results and the index without notifying the adapter.
     */
    public final void clear() {
        if (filtered != null) {
            filtered.clear();
        }
        if (results != null) {
            results.clear();
        }
        if (index != null) {
            index.clear();
        }
        items = null;
    }

    /**
     * Supplies the request for one page of results for a query, offset and count. The page's total
     * decides hasMore.
     */
    public interface PageSource<T> {
        ApiRequest<? extends PaginatedList<? extends T>> fetchPage(String query, int offset, int count);
    }

    static final class ReloadHandler extends Handler {
        @Override
        public final void handleMessage(Message msg) {
            // Starts a fresh search's results from offset 0 and fetches one page.
            final PagedSegmenter pager = (PagedSegmenter) msg.obj;
            pager.nextOffset = 0;
            pager.loadPage(pager.nextOffset, pager.pageSize);
        }
    }

    @Override
    public final void loadMore() {
        // Does nothing once hasMore is false, and loadPage itself ignores calls while a request is
        // loading.
        if (hasMore) {
            loadPage(nextOffset, pageSize);
        }
    }
}
