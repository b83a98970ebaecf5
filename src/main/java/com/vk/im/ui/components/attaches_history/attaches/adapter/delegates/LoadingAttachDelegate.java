/*
 * Adapter delegate for the loading row of the attachments list. It claims only LoadingAttachItem
 * entries and gives each one a holder over the loading layout that binds nothing.
 */
package com.vk.im.ui.components.attaches_history.attaches.adapter.delegates;

import android.view.View;
import android.view.ViewGroup;

import com.vk.extensions.ViewExtKt;
import com.vk.im.ui.R;
import com.vk.im.ui.components.attaches_history.attaches.model.LoadingAttachItem;
import com.vk.im.ui.views.adapter.AttachListItem;
import com.vk.im.ui.views.adapter.ItemAdapterDelegate;
import com.vk.im.ui.views.adapter.ItemViewHolder;

public final class LoadingAttachDelegate extends ItemAdapterDelegate<LoadingAttachItem> {

    /**
     * This is an inner class, so each holder keeps a reference to the delegate that created it.
     */
    public final class LoadingViewHolder extends ItemViewHolder {
        public LoadingViewHolder(View view) {
            super(view);
        }

        @Override
        public void bind(AttachListItem item) {
            // the loading row has nothing to bind
        }
    }

    @Override
    public boolean isForItem(AttachListItem item) {
        return item instanceof LoadingAttachItem;
    }

    @Override
    public ItemViewHolder<LoadingAttachItem> onCreateViewHolder(ViewGroup viewGroup) {
        // Each call inflates a fresh view from the loading layout for the given parent.
        return new LoadingViewHolder(ViewExtKt.inflateLayout(viewGroup, R.layout.vkim_history_attach_loading, false));
    }
}
