/*
 * Adapts a list of ChartItemCursor items to chart rows. It picks a view holder for each chart type
 * and binds each item through BaseViewHolder.bindItem. Grid span sizes come from a
 * ChartItemDelegate, which calls back into this adapter for the item count and the enabled state.
 * Every holder gets the interval listener and also this adapter as its option listener, so picking
 * an option in a chart rebinds that row.
 */
package com.vk.stats;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.vk.common.grid.ChartItemDelegate;
import com.vk.dto.stats.ChartItemCursor;
import com.vk.lists.BaseListAdapter;
import com.vk.stats.chart.ChartDoublePieViewHolder;
import com.vk.stats.chart.ChartLinearViewHolder;
import com.vk.stats.chart.DoublePieChartHolder;
import com.vk.stats.chart.StatsChartHolder;
import com.renrero.next.ui.holder.BaseViewHolder;
import com.renrero.next.ui.recyclerview.SpanSizeLookup;

import kotlin.NoWhenBranchMatchedException;

public final class StatsChartAdapter extends BaseListAdapter implements ChartItemDelegate.ChartItemCallback, StatsChartHolder.OnOptionSelectedListener, SpanSizeLookup {
    /**
     * The delegate gets this adapter as its callback, so it reads the count and enabled state from
     * getCount and isItemEnabled below.
     */
    private final ChartItemDelegate delegate = new ChartItemDelegate(this);
    private StatsChartHolder.OnIntervalSelectedListener listener;

    @Override
    public final int getSpanSize(int position) {
        return delegate.getSpanSize(position);
    }

    /**
     * Holders receive the listener only when they are created. Set it before the list is first
     * laid out, because rows already built keep the previous value.
     */
    public final void setListener(StatsChartHolder.OnIntervalSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public final boolean isItemEnabled(int position) {
        return true;
    }

    @Override
    public final int getCount() {
        return getItemCount();
    }

    /**
     * Rebinding the row lets its holder redraw with the option just chosen.
     */
    @Override
    public final void onOptionSelected(int position) {
        notifyItemChanged(position);
    }

    @Override
    public final int getItemViewType(int position) {
        // PIE maps to 1, DOUBLE_PIE to 2 and LINEAR to 0. Any other type constant throws instead
        // of picking a layout.
        switch (((ChartItemCursor) getItem(position)).getType()) {
            case PIE:
                return 1;
            case DOUBLE_PIE:
                return 2;
            case LINEAR:
                return 0;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((BaseViewHolder) holder).bindItem(getItem(position));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        StatsChartHolder holder;
        switch (viewType) {
            // View type 1 builds ChartDoublePieViewHolder and 2 builds DoublePieChartHolder. Type
            // 0, or any other value, falls through to ChartLinearViewHolder.
            case 1:
                holder = new ChartDoublePieViewHolder(parent);
                break;
            case 2:
                holder = new DoublePieChartHolder(parent);
                break;
            default:
                holder = new ChartLinearViewHolder(parent);
                break;
        }
        holder.setIntervalListener(listener);
        holder.setOptionListener(this);
        // The same object is used as a RecyclerView.ViewHolder here and as a BaseViewHolder in
        // onBindViewHolder, so every holder type listed above must be both.
        return (RecyclerView.ViewHolder) holder;
    }

    public static final ConstructorTag EMPTY_TAG = new ConstructorTag((byte) 0);

    public static final class ConstructorTag {
        private ConstructorTag() {
        }

        public ConstructorTag(byte b) {
            this();
        }
    }
}
