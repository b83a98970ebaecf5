/*
 * Adapter with at most one placeholder row. setVisible switches its item count between 0 and 1,
 * and setMode stores a mode value that the row is bound with.
 */
package com.vk.newsfeed.items.placeholder;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.vk.lists.BaseListAdapter;
import com.vk.newsfeed.ModeAwareAdapter;
import com.renrero.next.ui.recyclerview.SpanSizeLookup;

public final class ToggleItemAdapter extends BaseListAdapter implements ModeAwareAdapter, SpanSizeLookup
{
    private int boundValue;
    private boolean visible;

    public final void setVisible(boolean visible)
    {
        // This setter does not notify the adapter, so the new count shows only after a later
        // notify, such as one from a mode change.
        this.visible = visible;
    }

    @Override
    public final int getSpanSize(int position)
    {
        return 0;
    }

    @Override
    public final void setMode(int mode)
    {
        // Setting the same mode again does nothing, so repeated calls do not rebind the row.
        if (boundValue != mode)
        {
            boundValue = mode;
            notifyDataSetChanged();
        }
    }

    @Override
    public final int getItemViewType(int position)
    {
        return 1104;
    }

    @Override
    public final int getItemCount()
    {
        return visible ? 1 : 0;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return new PlaceholderHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
    {
        PlaceholderHolder holder = (PlaceholderHolder) viewHolder;
        // The holder receives the stored mode value rather than a data item.
        holder.bindItem(boundValue);
    }
}
