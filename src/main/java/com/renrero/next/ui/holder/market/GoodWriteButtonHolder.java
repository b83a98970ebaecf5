/*
 * Shows one action button for a good; its click listener and visibility come from the
 * GoodFragment.GoodClickListener bound as the item.
 */
package com.renrero.next.ui.holder.market;

import android.view.ViewGroup;
import android.widget.TextView;

import com.renrero.next.R;
import com.renrero.next.ViewUtils;
import com.renrero.next.fragments.market.GoodFragment;
import com.renrero.next.ui.holder.BaseViewHolder;

public final class GoodWriteButtonHolder extends BaseViewHolder {
    TextView button;

    public GoodWriteButtonHolder(ViewGroup parent, boolean albumsExists) {
        super(R.layout.good_write_button_holder, parent);
        button = (TextView) findView(android.R.id.button1);

        // When albums exist, shows the market_cart_add text; otherwise the layout's text stays.
        if (albumsExists) {
            button.setText(R.string.market_cart_add);
        }
    }

    @Override
    public final void bind(Object item) {
        GoodFragment.GoodClickListener listener = (GoodFragment.GoodClickListener) item;
        button.setOnClickListener(listener);
        // Visibility changes only when the listener holds a good. With no good, the button keeps
        // whatever visibility it had before.
        if (listener.getGood() != null) {
            ViewUtils.setVisible(button, listener.getGood().availability == 0);
        }
    }
}
