/*
 * Shows a CharSequence in the post_view text view of the description_holder layout, and keeps any
 * spans the sequence carries.
 */
package com.renrero.next.ui.holder.misc;

import android.view.ViewGroup;
import android.widget.TextView;

import com.renrero.next.R;
import com.renrero.next.ui.holder.BaseViewHolder;

public final class DescriptionHolder
    extends BaseViewHolder<CharSequence>
{
    final TextView textView;

    public DescriptionHolder(ViewGroup root)
    {
        super(R.layout.description_holder, root);
        this.textView = findView(R.id.post_view);
    }

    @Override
    public final void bind(CharSequence description)
    {
        this.textView.setText(description);
    }
}
