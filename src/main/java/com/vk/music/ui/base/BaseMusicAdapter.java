/*
 * Base list adapter for music lists that routes binding through an overridable bindItem and
 * forwards each holder's attach and detach to its onStart and onStop.
 */
package com.vk.music.ui.base;

import android.support.annotation.Nullable;

import com.vk.lists.BaseListAdapter;

import java.util.List;

import kotlin.collections.EmptyList;

public abstract class BaseMusicAdapter<T, VH extends BaseHolder<? super T>> extends BaseListAdapter<T, VH> {

    // A null list is passed on as an empty one
    @Override
    public final void addAll(@Nullable List<T> data) {
        if (data == null) {
            data = (List<T>) (List) EmptyList.INSTANCE;
        }
        super.addAll(data);
    }

    // A null list is passed on as an empty one
    public final void replaceAll(@Nullable List<T> data) {
        if (data == null) {
            data = (List<T>) (List) EmptyList.INSTANCE;
        }
        super.setItems(data);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // Subclasses change binding by overriding bindItem; the default passes both the item and
        // its position to the holder.
        bindItem(holder, position);
    }

    public void bindItem(VH holder, int position) {
        holder.bind(getItem(position), position);
    }


    @Override
    public void onViewAttachedToWindow(VH holder) {
        super.onViewAttachedToWindow(holder);
        // onStart runs after the superclass handling, and onStop likewise below, so holders can
        // pair them to start and stop per-view work.
        holder.onStart();
    }

    @Override
    public void onViewDetachedFromWindow(VH holder) {
        super.onViewDetachedFromWindow(holder);
        holder.onStop();
    }

}
