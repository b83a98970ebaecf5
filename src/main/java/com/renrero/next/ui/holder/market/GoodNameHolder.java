/*
 * Shows a good's title and price in two text views, set from the bound Good on each bind; it
 * handles no clicks.
 */
package com.renrero.next.ui.holder.market;

import android.view.ViewGroup;
import android.widget.TextView;

import com.vk.dto.common.Good;
import com.renrero.next.R;
import com.renrero.next.ui.holder.BaseViewHolder;

public final class GoodNameHolder extends BaseViewHolder<Good> {
    final TextView title;
    final TextView subtitle;

    public GoodNameHolder(ViewGroup parent) {
        super(R.layout.good_name, parent);
        title = (TextView) findView(android.R.id.text1);
        subtitle = (TextView) findView(android.R.id.text2);
    }

    @Override
    public final void bind(Good item) {
        title.setText(item.title);
        subtitle.setText(item.price);
    }
}
