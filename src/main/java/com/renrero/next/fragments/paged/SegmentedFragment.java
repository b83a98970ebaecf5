/*
 * Base for list screens whose items are grouped into sections by a Segmenter and laid out by the
 * superslim LayoutManager. Each row carries GridSLM layout params that tie it to its section's
 * header. Subclasses supply the Segmenter, the adapter and the column count. The adapter is built
 * once, lazily, and gets the current Segmenter on every updateList. Paddings and the item
 * decoration are recomputed from screen width after the activity is created and on every
 * configuration change. When the Segmenter has a footer, one extra row after all items shows
 * loading, a message or an error.
 */
package com.renrero.next.fragments.paged;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tonicartos.superslim.GridSLM;
import com.tonicartos.superslim.LayoutManager;
import com.renrero.next.R;
import com.renrero.next.fragments.BaseListFragment;
import com.renrero.next.fragments.search.SectionHeaderHolder;
import com.renrero.next.ui.holder.BaseViewHolder;
import com.renrero.next.ui.recyclerview.DividerItemDecoration;
import com.renrero.next.ui.recyclerview.FastScroller;
import com.renrero.next.ui.recyclerview.GridLayoutBuilder;
import com.renrero.next.ui.recyclerview.SpanSizeLookup;
import com.renrero.next.ui.util.Segmenter;

import me.brasavel.appkit.c.ViewHelper;
import me.brasavel.appkit.views.UsableRecyclerView;

@SuppressWarnings("unchecked")
public abstract class SegmentedFragment<T> extends BaseListFragment<T> {

    /**
     * Set by createItemDecoration; extra side padding that only appears on screens at least 924
     * wide.
     */
    protected int horizontalPadding;
    /**
     * Set by createItemDecoration from screen width: 12 dp, 8 dp or 0.
     */
    protected int gutter;
    private SegmentAdapter<T, ?> adapter;
    /**
     * The decoration currently attached, kept so updateItemDecoration can remove it before adding
     * a new one; its top padding also spaces the footer row.
     */
    private GridLayoutBuilder itemDecoration;

    public SegmentedFragment() {
        this(Integer.MAX_VALUE);
    }

    public SegmentedFragment(int pageSize) {
        super(pageSize);
    }

    /**
     * Called on every updateList, resetList and applySegmenter, so it should return the segmenter
     * holding the current data.
     */
    protected abstract Segmenter getSegmenter();

    protected abstract SegmentAdapter<T, ?> newAdapter();

    /**
     * Used as the span count of every row unless getSpanCount is overridden, and as the grid row
     * width in isLoadMorePosition.
     */
    protected abstract int getColumnCount();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needs recyclerView; updateItemDecoration returns early while it is null.
        updateItemDecoration();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Screen width may change here, so padding and decoration are rebuilt and all rows are
        // rebound with the new column settings.
        updateItemDecoration();
        getAdapter().notifyDataSetChanged();
    }

    /**
     * Called per position by onBindViewHolder and getSpanSize; overriding it lets rows differ in
     * width.
     */
    protected int getSpanCount(int position) {
        return getColumnCount();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        recyclerView.setId(-1);
    }

    @Override
    protected final View onCreateEmptyView(LayoutInflater inflater) {
        return null;
    }

    @Override
    protected final RecyclerView.Adapter getRecyclerAdapter() {
        return getAdapter();
    }

    public final void updateItemDecoration() {
        if (recyclerView == null)
            return;
        // The previous decoration is removed first, so repeated calls do not stack decorations.
        recyclerView.removeItemDecoration(itemDecoration);
        itemDecoration = createItemDecoration();
        if (itemDecoration != null)
            recyclerView.addItemDecoration(itemDecoration);
    }

    /**
     * Sets gutter and horizontalPadding as side effects and pads both the list and the decoration.
     * From width 600, gutter is 12 and 6 is added to the vertical padding; from 480, gutter is 8;
     * below that, gutter is 0. All values pass through ViewHelper.dp.
     */
    protected GridLayoutBuilder createItemDecoration() {
        GridLayoutBuilder decoration = new GridLayoutBuilder(null, !isTablet);
        int paddingV = 0;
        if (screenWidth >= 600) {
            gutter = ViewHelper.dp(12.0F);
            paddingV = ViewHelper.dp(6.0F);
        } else if (screenWidth >= 480) {
            gutter = ViewHelper.dp(8.0F);
        } else {
            gutter = 0;
        }
        paddingV += ViewHelper.dp(8.0F);
        // Centres content on wide screens. Width 1024 gives (1024 - 924) / 2 = 50, so dp(50).
        // Width 950 gives 13, which is raised to the minimum 16, so dp(16). Below 924 it is 0.
        horizontalPadding = screenWidth >= 924 ? ViewHelper.dp(Math.max(16, (screenWidth - 840 - 84) / 2)) : 0;
        // The list takes the outer padding plus the gutter on both sides, and the decoration takes
        // only the gutter and vertical padding; the bottom edge gets the gutter alone.
        recyclerView.setPadding(horizontalPadding + gutter, paddingV, horizontalPadding + gutter, gutter);
        decoration.setPadding(gutter, paddingV, gutter, gutter);
        return decoration;
    }

    public final SegmentAdapter<T, ?> getAdapter() {
        // Created lazily and only once, so getRecyclerAdapter and onConfigurationChanged both use the
        // same instance.
        if (adapter == null)
            adapter = newAdapter();
        return adapter;
    }

    @Override
    protected final RecyclerView.LayoutManager createLayoutManager() {
        return new LayoutManager(getActivity());
    }

    /** Hands the adapter the segmenter that getSegmenter() gives now; setSegmenter notifies it. */
    protected final void applySegmenter() {
        getAdapter().setSegmenter(getSegmenter());
    }

    @Override
    public final void updateList() {
        // Fetches the segmenter again before the base update, so the adapter counts and binds
        // against current data.
        getAdapter().setSegmenter(getSegmenter());
        super.updateList();
    }

    @Override
    public final void resetList() {
        super.resetList();
        getSegmenter().loadMore();
    }

    /**
     * Maps adapter positions through the segmenter. Positions below its item count are headers or
     * items, and the one position equal to that count is the footer.
     */
    public abstract class SegmentAdapter<T, VH extends BaseViewHolder<T>> extends UsableRecyclerView.a_2 implements FastScroller.SectionNameProvider, DividerItemDecoration.DividerProvider, SpanSizeLookup {

        /**
         * Null until setSegmenter is called; getItemCount reports 0 meanwhile.
         */
        protected Segmenter segmenter;

        protected SegmentAdapter() {
        }

        public final SegmentAdapter<T, VH> setSegmenter(Segmenter s) {
            segmenter = s;
            notifyDataSetChanged();
            return this;
        }

        @Override
        public int getItemCount() {
            if (segmenter == null)
                return 0;
            if (segmenter.getFooter() == null)
                return segmenter.getItemCount();
            // One extra row for the footer, at position segmenter.getItemCount().
            return segmenter.getItemCount() + 1;
        }

        // 2 for the first position, 1 for the others up to the last one before the footer, else 0
        @Override
        public int getBlockType(int position) {
            // With 5 segmenter rows and a footer, getItemCount is 6 and last is 4. Position 0
            // gives 2, positions 1 to 4 give 1, and the footer at 5 gives 0.
            int last = getItemCount() - (segmenter.getFooter() != null ? 2 : 1);
            int type = 0;
            if (position == 0)
                type = 2;
            return type == 0 && position <= last ? 1 : type;
        }

        @Override
        public final boolean isLoadMorePosition(int position) {
            // Only item rows can report a load-more position; headers and the footer never do.
            if (getItemViewType(position) != 1)
                return false;

            int headerPosition = segmenter.getHeaderPosition(position);
            int section = segmenter.getSectionIndex(position);
            int length = segmenter.getSectionLength(section);
            int cols = getColumnCount();
            // Index within the section: subtracts the header's position, plus one more when that
            // position holds a header row.
            int positionI = position - headerPosition - (segmenter.isHeader(headerPosition) ? 1 : 0);
            // end is the first index of the section's last grid row. Length 7 with 3 columns gives
            // 6, so only the seventh item counts. Length 6 gives 6, equal to the length, so end
            // drops to 3 and indices 3 to 5 count.
            int end = (length / cols) * cols;
            if (end == length)
                end -= cols;
            // The last section never reports a load-more position.
            return positionI >= end && section < segmenter.getSectionCount() - 1;
        }

        @Override
        public final String getImageURL(int position, int pos) {
            // Delegates to getSectionTitle, which returns null unless a subclass overrides it.
            return getSectionTitle(position, pos);
        }

        public String getSectionTitle(int section, int pos) {
            return null;
        }

        @Override
        public int getItemViewType(int position) {
            // The footer sits right after the segmenter's rows; this position exists only when
            // getItemCount added a row for a footer.
            if (position == segmenter.getItemCount())
                return 2;
            return segmenter.isHeader(position) ? 0 : 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case 0:
                    return createHeaderHolder(parent);
                case 1:
                    return createItemHolder(parent);
                case 2:
                    return new LoadMoreHolder(parent);
            }
            // Unknown view types get no holder from this adapter.
            return null;
        }

        public RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent) {
            return new SectionHeaderHolder(parent);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Layout params are reset on every bind because holders are recycled and rows can
            // change section.
            GridSLM.LayoutParams lp = GridSLM.LayoutParams.from(holder.itemView.getLayoutParams());
            // -2 is WRAP_CONTENT.
            lp.height = -2;
            lp.setNumColumns(getSpanCount(position));
            // Ties the row to its section's header position, which is how GridSLM groups rows into
            // sections.
            lp.setFirstPosition(segmenter.getHeaderPosition(position));
            lp.bottomMargin = lp.topMargin = 0;
            lp.setSlm(GridSLM.ID);
            holder.itemView.setLayoutParams(lp);
            switch (getItemViewType(position)) {
                case 0:
                    bindHeader(holder, lp, position);
                    break;
                case 1:
                    bindItem((VH) holder, lp, position);
                    break;
                case 2:
                    ((LoadMoreHolder) holder).bindItem(segmenter.getFooter());
                    // The footer is laid out as a header leading its own section, with the
                    // decoration's top padding above it.
                    lp.isHeader = true;
                    lp.headerDisplay = 1;
                    lp.topMargin = itemDecoration != null ? itemDecoration.getTopPadding() : 0;
                    lp.setFirstPosition(position);
                    break;
                default:
                    // Reached only when a subclass's getItemViewType returns a type other than 0,
                    // 1 or 2.
                    bindOther(holder, lp, position);
                    break;
            }
        }

        public void bindHeader(RecyclerView.ViewHolder holder, GridSLM.LayoutParams lp, int position) {
            SectionHeaderHolder headerHolder = (SectionHeaderHolder) holder;
            // Header text comes from the segmenter's header for this position's section.
            headerHolder.bindItem(getSectionName(position));
            lp.isHeader = true;
            lp.headerDisplay = 1;
        }

        /**
         * Not called in this class; a helper for subclasses. From width 600, tablets get 160 dp
         * columns with -1 as the column count and other devices two 270 dp columns; narrower
         * screens get one column.
         */
        protected final void applyHeaderLayout(GridSLM.LayoutParams lp) {
            if (screenWidth >= 600) {
                if (isTablet) {
                    lp.setColumnWidth(ViewHelper.dp(160.0F));
                    lp.setNumColumns(-1);
                } else {
                    lp.setColumnWidth(ViewHelper.dp(270.0F));
                    lp.setNumColumns(2);
                }
            } else {
                lp.setNumColumns(1);
            }
        }

        public void bindItem(VH holder, GridSLM.LayoutParams lp, int position) {
            holder.bindItem(getItem(position));
        }

        public void bindOther(RecyclerView.ViewHolder holder, GridSLM.LayoutParams lp, int position) {

        }

        /**
         * Returned by getImageCountForItem for item rows; 0 unless overridden.
         */
        public int getHeaderType() {
            return 0;
        }

        @Override
        public int getSpanSize(int position) {
            return getSpanCount(position);
        }

        @Override
        public int getImageCountForItem(int position) {
            // Headers and the footer always report 0.
            if (getItemViewType(position) == 1)
                return getHeaderType();
            return 0;
        }

        public final T getItem(int position) {
            return segmenter.getItem(position);
        }

        public abstract VH createItemHolder(ViewGroup parent);

        @Override
        public final CharSequence getSectionName(int pos) {
            // The footer position, equal to the segmenter's item count, is mapped to the row before
            // it, so a section can still be resolved.
            if (pos == segmenter.getItemCount()) {
                pos--;
            }
            return segmenter.getHeader(segmenter.getSectionIndex(pos));
        }
    }

    public final static class LoadMoreHolder extends BaseViewHolder {
        private ProgressBar progress;
        private ViewGroup errorContainer;
        private TextView errorText;
        private View retryButton;

        public LoadMoreHolder(ViewGroup parent) {
            // Inflates the load-more layout and starts in the loading state until bind receives a
            // footer state.
            super(R.layout.appkit_load_more, parent);
            progress = (ProgressBar) findView(R.id.load_more_progress);
            errorContainer = (ViewGroup) findView(R.id.load_more_error);
            errorText = (TextView) findView(R.id.error_text);
            retryButton = findView(R.id.error_retry);
            showLoading();
        }

        private void showLoading() {
            progress.setVisibility(View.VISIBLE);
            errorContainer.setVisibility(View.GONE);
            errorText.setVisibility(View.GONE);
            retryButton.setVisibility(View.GONE);
        }

        @Override
        public final void bind(Object item) {
            Segmenter.Footer footer = (Segmenter.Footer) item;
            // A footer with no state leaves the views as they were.
            if (footer.getState() == null)
                return;
            switch (footer.getState()) {
                case Loading:
                    showLoading();
                    break;
                // Message shows the footer's text without the retry button; Error shows the same
                // text with retry visible.
                case Message:
                    progress.setVisibility(View.GONE);
                    errorContainer.setVisibility(View.VISIBLE);
                    errorText.setVisibility(View.VISIBLE);
                    retryButton.setVisibility(View.GONE);
                    errorText.setText(footer.toString());
                    break;
                case Error:
                    progress.setVisibility(View.GONE);
                    errorContainer.setVisibility(View.VISIBLE);
                    errorText.setVisibility(View.VISIBLE);
                    retryButton.setVisibility(View.VISIBLE);
                    errorText.setText(footer.toString());
                    break;
            }
        }
    }

}
