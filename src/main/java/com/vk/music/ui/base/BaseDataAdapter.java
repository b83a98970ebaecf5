package com.vk.music.ui.base;

import android.support.v7.widget.RecyclerView;

import com.vk.lists.SingleValueAdapter;

/**
 * An adapter of one row that is shown while it has a value: a header, a block or a single item. A holder that is a
 * BaseHolder is bound to the value. Raw, so that each screen hands in the value its holders take.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class BaseDataAdapter extends SingleValueAdapter {

    public <T> T getData() {
        return (T) value;
    }

    /** Shows the row for a non-null state (its value) and hides it for null. */
    public void setState(Object state) {
        setValue(state);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BaseHolder) {
            ((BaseHolder<Object>) holder).bind(value, position);
        }
    }
}
