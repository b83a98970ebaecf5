/*
 * An adapter that holds zero or one item and shows or hides a single view, such as a header or
 * footer, in a RecyclerView. The view comes from a factory callback. An optional ClickAction runs
 * on every bind to refresh the view's contents. setVisible switches the count between 1 and 0 and
 * triggers a full refresh.
 */
package com.vk.music.view.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrero.next.functions.Callback2;
import com.renrero.next.functions.ClickAction;

import me.brasavel.appkit.views.UsableRecyclerView;

public final class ToggleItemAdapter extends UsableRecyclerView.a_2 {

    private final ClickAction updateListener;
    private final Callback2<View, ViewGroup> viewFactory;
    private final int viewType;

    /**
     * Starts visible, so a new adapter shows its one item.
     */
    private boolean visible = true;

    public ToggleItemAdapter(
            @NonNull final LayoutInflater inflater,
            @LayoutRes final int layoutRes,
            int viewType
    ) {
        // Wraps inflation of the layout in a factory. The view is inflated without attaching it,
        // because RecyclerView attaches it.
        this(new Callback2<View, ViewGroup>() {
            @Override
            public View call(ViewGroup group) {
                return inflater.inflate(layoutRes, group, false);
            }
        }, null, viewType);
    }

    public ToggleItemAdapter(
            @NonNull Callback2<View, ViewGroup> viewFactory,
            int viewType
    ) {
        this(viewFactory, null, viewType);
    }

    public ToggleItemAdapter(
            @NonNull Callback2<View, ViewGroup> viewFactory,
            @Nullable ClickAction updateListener,
            int viewType
    ) {
        this.viewFactory = viewFactory;
        this.updateListener = updateListener;
        this.viewType = viewType;
    }

    public final boolean isVisible() {
        return visible;
    }

    public final void setVisible(boolean value) {
        visible = value;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return visible ? 1 : 0;
    }

    @Override
    public long getItemId(int position) {
        // The id is the negated view type: a view type of 5 gives the id -5.
        return -viewType;
    }

    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder is never touched here. Any refresh comes only from the update listener.
        if (updateListener != null) updateListener.perform();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Wraps the factory's view in the base holder, since binding needs no child views.
        return new UsableRecyclerView.m(viewFactory.call(parent));
    }
}
