/*
 * Group holder that shows a discover item's hashtags, with one HashTagHolder per tag and 8 dp from
 * ViewHelper.dp passed to the group base.
 */
package com.vk.discover.holders;

import android.view.ViewGroup;

import com.vk.dto.discover.DiscoverItem;
import com.renrero.next.ui.holder.BaseViewHolder;

import java.util.List;

public final class DiscoverListHolder extends GroupItemsHolder {

    public DiscoverListHolder(ViewGroup parent) {
        super(parent, me.brasavel.appkit.c.ViewHelper.dp(8f));
    }

    @Override
    public final BaseViewHolder createItemHolder(ViewGroup parent) {
        return new HashTagHolder(parent);
    }

    @Override
    public final List getItems(DiscoverItem item) {
        // A null item yields a null list instead of throwing.
        return item != null ? item.getTags() : null;
    }
}
