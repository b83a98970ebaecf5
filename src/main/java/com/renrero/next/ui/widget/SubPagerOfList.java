/*
 * For each given adapter, builds a tab titled with its section and a vertical list, then hands the
 * lists to the pager as its pages. Each list reports its visible window to its adapter on every
 * scroll. The whole view, tabs included, is measured exactly five rows high, using the row height
 * read in setAdapters, so it has no height until setAdapters runs.
 */
package com.renrero.next.ui.widget;

import android.content.Context;
import android.support.annotation.DimenRes;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrero.next.ui.widget.cards.CardsAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A pager that stands as one item of a list: a row of tabs, one per adapter (its section), over
 * pages that are each a vertical list of that adapter's rows, tall enough for five rows.
 */
public class SubPagerOfList extends LinearLayout {

    /** The pager's pages, and the position of the pager's item in the enclosing list. */
    public static class ArrayListWithIndex<T> extends ArrayList<T> {
        public int index;
    }

    public interface ScrollCallback {
        void onReady();
    }

    private final LinearLayout tabs;
    private final ViewPager pager;
    private int rowHeight;

    public SubPagerOfList(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        tabs = new LinearLayout(context);
        addView(tabs, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        pager = new ViewPager(context);
        // A zero height with weight 1 gives the pager whatever height the tabs leave inside the
        // fixed total.
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    /**
     * Shows one page per adapter, each list with the decoration if one is given; the callback
     * runs once the pages are laid out.
     */
    public void setAdapters(final List<CardsAdapter> adapters, @DimenRes int rowHeightRes, @Nullable RecyclerView.ItemDecoration decoration, @Nullable final ScrollCallback callback) {
        rowHeight = getResources().getDimensionPixelSize(rowHeightRes);
        // Old tabs are cleared, the lists are new on every call, and the new pager adapter
        // replaces the old one, so each call starts over.
        tabs.removeAllViews();
        final List<RecyclerView> lists = new ArrayList<>();
        for (int i = 0; i < adapters.size(); i++) {
            final CardsAdapter adapter = adapters.get(i);
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getSection());
            tab.setPadding(24, 24, 24, 24);
            final int page = i;
            // Each lambda keeps its own tab's page index through the final copy of i.
            tab.setOnClickListener(v -> pager.setCurrentItem(page));
            tabs.addView(tab);
            RecyclerView list = new RecyclerView(getContext());
            final LinearLayoutManager layout = new LinearLayoutManager(getContext());
            list.setLayoutManager(layout);
            if (decoration != null) list.addItemDecoration(decoration);
            list.setAdapter(adapter);
            list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    int first = layout.findFirstVisibleItemPosition();
                    // Reports the first visible row, how many rows are visible and the total: rows
                    // 3 to 7 shown out of 20 give onScrolled(3, 5, 20).
                    adapter.onScrolled(first, layout.findLastVisibleItemPosition() - first + 1, layout.getItemCount());
                }
            });
            lists.add(list);
        }
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return lists.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each page object is the list itself, so isViewFromObject can match by identity
                // and destroyItem can remove it as a view.
                container.addView(lists.get(position));
                return lists.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Posting runs the callback on a later pass of the view's message queue rather than inside
        // this call.
        if (callback != null) post(callback::onReady);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height is ignored: a row height of 48 pixels makes the view exactly 240
        // high.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(rowHeight * 5, MeasureSpec.EXACTLY));
    }
}
