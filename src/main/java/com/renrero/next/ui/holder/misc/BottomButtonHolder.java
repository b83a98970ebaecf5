/*
 * Shows a single button whose label and click listener both come from the bound ButtonItem.
 */
package com.renrero.next.ui.holder.misc;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrero.next.R;
import com.renrero.next.ui.holder.BaseViewHolder;
import com.renrero.next.ViewUtils;

public final class BottomButtonHolder
    extends BaseViewHolder<BottomButtonHolder.ButtonItem>
{
    final TextView button;

    public BottomButtonHolder(final ViewGroup root)
    {
        super(R.layout.bottom_button_holder, root);

        this.button = findView(android.R.id.button1);
    }

    @Override
    public final void bind(ButtonItem item)
    {
        ViewUtils.setText(button, item.label);
        // The listener is set again on each bind, so a recycled holder does not keep the previous
        // item's action.
        button.setOnClickListener(item.clickListener);
    }

    /**
     * An immutable pair, and the label may be any object that ViewUtils.setText accepts.
     */
    public static final class ButtonItem
    {
        public final View.OnClickListener clickListener;
        public final Object label;

        public ButtonItem(final View.OnClickListener clickListener, final Object label)
        {
            this.clickListener = clickListener;
            this.label = label;
        }
    }
}
