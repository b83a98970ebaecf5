/*
 * Adapter for at most one item: the count is 1 while value is non-null and 0 otherwise, and
 * setValue, including clear's null, redraws everything through notifyDataSetChanged.
 */
package com.vk.lists;

import android.support.v7.widget.RecyclerView;

public abstract class SingleValueAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> implements Clearable {

    protected T value;

    @Override
    public final void clear() {
        setValue(null);
    }

    public final void setValue(T value) {
        this.value = value;
        notifyDataSetChanged();
    }

    public final T getValue() {
        return value;
    }

    @Override
    public int getItemCount() {
        return value == null ? 0 : 1;
    }
}
