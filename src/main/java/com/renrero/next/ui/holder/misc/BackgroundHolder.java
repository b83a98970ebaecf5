/*
 * Builds a row with no layout file: an empty, clickable, full-width LinearLayout whose look comes
 * only from a background drawable resource. That background is set either by the chained
 * setBackground call or from the Integer passed to bind.
 */
package com.renrero.next.ui.holder.misc;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.renrero.next.ui.holder.BaseViewHolder;

public final class BackgroundHolder
    extends BaseViewHolder<Integer>
{
    public BackgroundHolder(@NonNull final ViewGroup root)
    {
        super(createLayout(root));
    }

    /**
     * Static because it must build the view before the super constructor runs.
     */
    private static LinearLayout createLayout(ViewGroup root)
    {
        final LinearLayout linearLayout = new LinearLayout(root.getContext());
        linearLayout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // A clickable view takes the touch events on this row.
        linearLayout.setClickable(true);
        return linearLayout;
    }

    public final BackgroundHolder setBackground(@DrawableRes final int resource)
    {
        itemView.setBackgroundResource(resource);
        return this;
    }

    @Override
    public final void bind(Integer object)
    {
        // The Integer is unboxed, so binding null throws, and any background set earlier through
        // setBackground is replaced.
        itemView.setBackgroundResource(object);
    }
}
