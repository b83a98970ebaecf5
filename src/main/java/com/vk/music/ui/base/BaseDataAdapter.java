package com.vk.music.ui.base;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

/**
 * An adapter of one row that is shown while it has data: a header, a block or a single item. A holder that is a
 * BaseHolder is bound to the data.
 */
public abstract class BaseDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    @Nullable
    protected Object data;

    @SuppressWarnings("unchecked")
    public <T> T getData() {
        return (T) data;
    }

    /** Shows the row for a non-null state (its data) and hides it for null. */
    public void setState(@Nullable Object state) {
        data = state;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : 1;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BaseHolder) {
            ((BaseHolder<Object>) holder).bind(data, position);
        }
    }
}
