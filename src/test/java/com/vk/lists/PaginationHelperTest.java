/*
 * Binds PaginationHelper to a RecyclerPaginatedView through Docs, a page loader that sends
 * docs.get requests to the server of ApiServerTest, with a page size of one. A load goes from the
 * helper into loadNext or reload and then into onNewData, which subscribes, appends titles to the
 * Titles adapter and records the total count. Each step is followed by idling the main looper, so
 * posted results reach the view before the assertions.
 */
package com.vk.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrero.next.ApiServerTest;
import com.renrero.next.api.Document;
import com.vk.api.docs.DocsGetRequest;
import com.vk.core.common.VkPaginationList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

/**
 * A paginated list loads the user's documents a page at a time from the server, the next page when
 * the list nears its end, and shows the empty view for a list with nothing and the error view,
 * with its retry, when a page fails.
 */
public class PaginationHelperTest extends ApiServerTest {

    /**
     * Plain adapter over an in-memory list of titles that Docs fills.
     */
    private static final class Titles extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        final List<String> titles = new ArrayList<>();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(titles.get(position));
        }

        @Override
        public int getItemCount() {
            return titles.size();
        }
    }

    /** Loads docs.get pages of one document each for the owner; failing makes the next load fail. */
    private static final class Docs implements PaginationHelper.PageLoader<VkPaginationList<Document>> {
        /**
         * The same adapter is set on the view in bind, so titles that Docs adds show up in the
         * list.
         */
        final Titles adapter = new Titles();
        final int ownerId;
        /**
         * Read on each loadNext call, so changing it affects only later loads.
         */
        boolean failing;

        Docs(int ownerId) {
            this.ownerId = ownerId;
        }

        @Override
        @SuppressWarnings("unchecked")
        public Observable<VkPaginationList<Document>> loadNext(int offset, PaginationHelper helper) {
            if (failing) {
                return Observable.error(new IllegalStateException("offline"));
            }
            // A blocking request for pageSize documents starting at offset, made when the
            // Observable is subscribed; the cast reads its result as a page of documents.
            return Observable.fromCallable(() -> (VkPaginationList<Document>) new DocsGetRequest(ownerId, offset, helper.getPageSize(), 0).executeBlocking());
        }

        @Override
        public Observable<VkPaginationList<Document>> reload(PaginationHelper helper, boolean isPullToRefresh) {
            // A reload asks for the first page again.
            return loadNext(0, helper);
        }

        @Override
        public void onNewData(Observable<VkPaginationList<Document>> observable, boolean isReload, PaginationHelper helper) {
            // The error consumer does nothing, so a failed page leaves the titles as they were.
            observable.subscribe(page -> {
                // On a reload the old titles are cleared first, so the first page is not appended
                // to them.
                if (isReload) {
                    adapter.titles.clear();
                }
                // The total count from the server tells the helper how many items exist, which is
                // what stops paging once the list holds that many.
                helper.setTotalCount(page.getTotalCount());
                for (Document d : page.getItems()) {
                    adapter.titles.add(d.title);
                }
                adapter.notifyDataSetChanged();
            }, error -> { });
        }
    }

    private static RecyclerPaginatedView bind(Docs docs) {
        RecyclerPaginatedView view = new RecyclerPaginatedView(RuntimeEnvironment.getApplication());
        view.setAdapter(docs.adapter);
        // Page size 1 makes each page hold one document, so every load grows the list by at most
        // one title.
        PaginationHelper.builder(docs).setPageSize(1).setPreloadCount(0).bind(view);
        ShadowLooper.idleMainLooper();
        return view;
    }

    @Test
    public void pagesLoadAsTheListNearsItsEnd() {
        signIn(1);
        Docs docs = new Docs(1);
        RecyclerPaginatedView view = bind(docs);
        assertEquals(1, docs.adapter.titles.size());
        assertEquals(View.VISIBLE, view.swipeRefreshLayout.getVisibility());
        // onScrolled on the view's data listener asks for the next page here, without a real
        // scroll.
        view.dataListener.onScrolled(0);
        ShadowLooper.idleMainLooper();
        assertEquals(2, docs.adapter.titles.size());
        // A further request adds no title: with a total count of two, no page follows the second.
        view.dataListener.onScrolled(0);
        ShadowLooper.idleMainLooper();
        assertEquals("the list ends at the total count", 2, docs.adapter.titles.size());
    }

    @Test
    public void anEmptyListAndAFailedPageShowTheirViews() {
        signIn(1);
        // Owner -999 yields an empty first page, so the empty view is the one shown.
        assertEquals(View.VISIBLE, bind(new Docs(-999)).getEmptyView().getVisibility());
        Docs docs = new Docs(1);
        docs.failing = true;
        RecyclerPaginatedView view = bind(docs);
        assertEquals(View.VISIBLE, view.getErrorView().getVisibility());
        // Loading succeeds again before the retry, so clicking the error view's button loads the
        // first page and hides the error view.
        docs.failing = false;
        assertTrue(((DefaultErrorView) view.getErrorView()).errorButton.performClick());
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, view.getErrorView().getVisibility());
        assertEquals(1, docs.adapter.titles.size());
    }
}
