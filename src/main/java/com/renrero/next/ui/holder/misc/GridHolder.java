/*
 * Lays out one grid row: a GridView holding a fixed number of child holders that the subclass
 * builds through createItem, one per column. bind gives each array element to the child at the
 * same index.
 */
package com.renrero.next.ui.holder.misc;

import android.content.Context;
import android.view.ViewGroup;

import com.renrero.next.R;
import com.renrero.next.ui.holder.BaseViewHolder;
import com.renrero.next.ui.widget.GridView;

public abstract class GridHolder<T, H extends BaseViewHolder<T>>
    extends BaseViewHolder<T[]>
{
    /**
     * Object[] because an array of the generic H cannot be created, and each entry is an H made in
     * the constructor.
     */
    private Object[] items;

    public GridHolder(final ViewGroup root, final int columns)
    {
        super(R.layout.market_grid_view, root);

        final GridView itemView = (GridView) this.itemView;
        itemView.setColumns(columns);

        this.items = new Object[columns];

        for (int i = 0; i < columns; i++)
        {
            // createItem runs inside this constructor, before any subclass field has been set.
            final H itemHolder = createItem(this.itemView.getContext());
            items[i] = itemHolder;
            itemView.addView(itemHolder.itemView);
        }
    }

    public abstract H createItem(Context context);

    @Override
    public final void bind(T[] product)
    {
        // The loop runs over the column count, so the array needs at least that many elements or
        // it throws, and any extra elements are ignored.
        for (int i = 0; i < items.length; i++)
        {
            final BaseViewHolder<T> holder = (BaseViewHolder<T>) items[i];
            holder.bindItem(product[i]);
        }
    }
}
