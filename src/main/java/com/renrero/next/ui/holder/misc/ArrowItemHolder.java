/*
 * Shows an Item's title and subtitle next to a tinted right-chevron icon, and passes row clicks on
 * to the listener stored in the bound Item, together with the row view.
 */
package com.renrero.next.ui.holder.misc;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vk.core.checkbox.TintedDrawable;
import com.renrero.next.R;
import com.renrero.next.ui.holder.BaseViewHolder;

import me.brasavel.appkit.views.UsableRecyclerView;

public final class ArrowItemHolder
    extends BaseViewHolder<ArrowItemHolder.Item>
        implements UsableRecyclerView.Clickable
{
    final TextView titleView;
    final TextView subtitleView;

    public ArrowItemHolder(final ViewGroup root)
    {
        super(R.layout.arrow_item_holder, root);

        this.titleView = findView(android.R.id.text1);
        this.subtitleView = findView(android.R.id.text2);
        final View icon = findView(android.R.id.icon);

        // The chevron is wrapped in a TintedDrawable with a fixed integer tint, and is set once
        // here, not on each bind.
        icon.setBackgroundDrawable(new TintedDrawable(getDrawable(R.drawable.ic_chevron_right_12), -5591373));
    }

    @Override
    public final void bind(Item entry)
    {
        titleView.setText(entry.title);
        subtitleView.setText(entry.subtitle);
    }

    @Override
    public final void onClick()
    {
        // Clicks that arrive with no bound item, or with an item that has no listener, are
        // ignored.
        if (getItem() != null && getItem().clickListener != null)
            getItem().clickListener.onClick(itemView);
    }

    /**
     * The fields are public and mutable, but a change shows on screen only after the item is bound
     * again.
     */
    public static final class Item {
        public View.OnClickListener clickListener;
        public String title;
        public String subtitle;

        public Item(View.OnClickListener clickListener, String title, String subtitle) {
            this.clickListener = clickListener;
            this.title = title;
            this.subtitle = subtitle;
        }
    }
}
