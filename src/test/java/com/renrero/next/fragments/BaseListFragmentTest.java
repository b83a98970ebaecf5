/*
 * Puts a test subclass of GridListFragment, serving numbers in pages of 2, into an activity and
 * drives the base class. It checks that pages keep loading while the list's end is visible, that
 * refresh replaces the items, and that a failed first load shows the error view, whose retry loads
 * again. The subclass's static fields are shared by both tests, which reset offsets and fail
 * before opening a fragment.
 */
package com.renrero.next.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrero.next.R;
import com.renrero.next.data.VKList;
import com.renrero.next.fragments.paged.GridListFragment;
import com.renrero.next.ui.holder.BaseViewHolder;
import com.vk.im.api.exceptions.VKApiExecutionException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** A grid list on a screen: pages come in, refresh replaces them, errors show. */
@RunWith(RobolectricTestRunner.class)
public class BaseListFragmentTest {

    /** Serves numbers 0..total-1 in pages; offsets asked are kept. */
    public static class NumbersFragment extends GridListFragment<Integer> {
        /**
         * Static, so state outlives a fragment and each test must reset what it relies on before
         * open().
         */
        static int total = 5;
        static boolean fail;
        static final List<Integer> offsets = new ArrayList<>();

        public NumbersFragment() {
            // Page size 2: offsets asked step 0, 2, 4 and a refresh first shows [0, 1].
            super(2);
        }

        @Override
        public void onActivityCreated(Bundle saved) {
            super.onActivityCreated(saved);
            // The first load starts only once the activity exists.
            loadData();
        }

        @Override
        protected void loadPage(int offset, int count) {
            offsets.add(offset);
            if (fail) {
                // Failing reports an API error instead of a page, so no items arrive.
                onError(new VKApiExecutionException(-1, "users.get", true, ""));
                return;
            }
            VKList<Integer> page = new VKList<>();
            // Stops at total: offset 4 with count 2 gives just [4].
            for (int i = offset; i < Math.min(total, offset + count); i++) page.add(i);
            // The total lets the base class work out that 5 items is all, which sets hasMore to
            // false.
            page.setTotal(total);
            onDataLoaded(page);
        }

        @Override
        protected int getSpanCount() {
            return 1;
        }

        @Override
        protected GridAdapter<?> createAdapter() {
            return new GridAdapter<BaseViewHolder<Integer>>() {
                @Override
                public android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    return new BaseViewHolder<Integer>(new TextView(parent.getContext())) {
                        @Override
                        public void bind(Integer item) {
                            ((TextView) itemView).setText(String.valueOf(item));
                        }
                    };
                }
            };
        }
    }

    private NumbersFragment open() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        NumbersFragment f = new NumbersFragment();
        // commitNow attaches the fragment synchronously, and idling then runs whatever loads it
        // posted.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return f;
    }

    @Test
    public void pagesLoadWhileTheListEndShowsAndRefreshReplacesThem() {
        NumbersFragment.offsets.clear();
        NumbersFragment.fail = false;
        NumbersFragment f = open();
        // The short list's end is on screen, so the next pages follow until the total.
        assertEquals("[0, 2, 4]", NumbersFragment.offsets.toString());
        assertEquals("[0, 1, 2, 3, 4]", f.items.toString());
        assertFalse(f.hasMore);
        f.loadMore();
        // With hasMore false, loadMore asks for nothing, so the offsets stay at three.
        assertEquals(3, NumbersFragment.offsets.size());
        f.refresh();
        // Refresh loads the first page at once, replacing the items with [0, 1]; the rest follow
        // only after the looper idles.
        assertEquals("[0, 1]", f.items.toString());
        assertTrue(f.hasMore);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[0, 1, 2, 3, 4]", f.items.toString());
        assertEquals(5, f.getAdapter().getItemCount());
    }

    @Test
    public void aFailedFirstLoadShowsTheErrorAndRetryLoadsAgain() {
        NumbersFragment.offsets.clear();
        NumbersFragment.fail = true;
        NumbersFragment f = open();
        View error = f.getView().findViewById(R.id.error);
        assertEquals(View.VISIBLE, error.getVisibility());
        // The error view shows the generic error text.
        assertEquals(f.getString(R.string.err_text), ((TextView) f.getView().findViewById(R.id.error_text)).getText().toString());
        NumbersFragment.fail = false;
        f.getView().findViewById(R.id.error_retry).performClick();
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.VISIBLE, f.getView().findViewById(R.id.refresh_layout).getVisibility());
        // Retry loads the first page straight away, giving 2 items, and hides the error view in
        // favour of the list.
        assertEquals(2, f.items.size());
    }
}
